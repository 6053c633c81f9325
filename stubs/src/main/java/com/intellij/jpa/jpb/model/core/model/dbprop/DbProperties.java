// Stand-in for the IDE host: connection properties of a database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.openapi.project.Project;

public class DbProperties {
  private DbType type;
  private final String url, user, password;

  public DbProperties(DbType type, String url, String user, String password) {
    this.type = type;
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public DbType getType() { return type; }
  public String getUrl() { return url; }
  public String getUser() { return user; }
  public String getPassword() { return password; }

  public static DbProperties prepareDbProperties(Project project, DbProperties p) {
    if (p.type == null) p.type = DbType.findByJdbcUrl(p.url);
    return p;
  }

  @Override public String toString() { return type + " " + url; }
}
