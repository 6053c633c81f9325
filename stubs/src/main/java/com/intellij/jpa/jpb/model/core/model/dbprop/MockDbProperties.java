// Stand-in for the IDE host: properties of a database dialect without a connection.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class MockDbProperties extends DbProperties {
  public MockDbProperties(DbType type) { super(type, null, null, null); }
}
