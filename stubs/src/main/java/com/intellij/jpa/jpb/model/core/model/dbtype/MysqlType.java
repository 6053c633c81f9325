// Stand-in for the IDE host: the MySQL family of database types.
package com.intellij.jpa.jpb.model.core.model.dbtype;

import java.util.function.Supplier;
import liquibase.database.Database;

public class MysqlType extends DbType {
  MysqlType(String id, String name, String urlPrefix, Supplier<Database> database) { super(id, name, urlPrefix, database); }
}
