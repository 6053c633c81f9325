package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.Entity;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.logging.Logger;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the plug-in's snapshot generators, which read the IDE's models instead of JDBC metadata.
 */
public abstract class IntellijSnapshotGenerator extends JdbcSnapshotGenerator {
  protected static final Logger LOG = Scope.getCurrentScope().getLog(IntellijSnapshotGenerator.class);

  private final Class<? extends DatabaseObject> defaultFor;

  protected IntellijSnapshotGenerator(Class<? extends DatabaseObject> defaultFor) {
    this(defaultFor, null);
  }

  protected IntellijSnapshotGenerator(Class<? extends DatabaseObject> defaultFor, Class<? extends DatabaseObject>[] addsTo) {
    super(defaultFor, addsTo);
    this.defaultFor = defaultFor;
  }

  public Class<? extends DatabaseObject> getDefaultFor() {
    return defaultFor;
  }

  /**
   * Only the reference database of the IDE's model gets a priority: default for defaultFor, additional
   * for the types this generator adds to.
   */
  @Override
  public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
    if (!(database instanceof IntellijDatabase)) return PRIORITY_NONE;
    if (defaultFor != null && defaultFor.isAssignableFrom(objectType)) return PRIORITY_DEFAULT;
    if (addsTo() != null) {
      for (Class<? extends DatabaseObject> type : addsTo()) {
        if (type.isAssignableFrom(objectType)) return PRIORITY_ADDITIONAL;
      }
    }
    return PRIORITY_NONE;
  }

  /**
   * The entity mapped to the table of the object, if any.
   */
  @Nullable
  protected Entity findEntity(DatabaseObject object, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    return ((IntellijDatabase)snapshot.getDatabase()).findEntityByTableName(object.getName());
  }
}
