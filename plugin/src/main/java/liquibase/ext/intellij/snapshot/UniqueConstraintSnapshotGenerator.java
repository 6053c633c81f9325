/*
 * Adds unique constraints to Liquibase snapshot tables, building them from the IDE's JPA model
 * instead of reading a live database. When a Table is snapshotted, addTo looks up its entity and
 * asks getUniqueConstraints for the matching Index list. With no entity, that method tries a join
 * table of the same name, then a collection table. In each case declared constraints come before
 * ones derived from attributes. Each Index becomes a non-clustered UniqueConstraint appended to
 * the table.
 */
package liquibase.ext.intellij.snapshot;

import com.intellij.jpa.jpb.model.model.CollectionTable;
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute;
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.Index;
import com.intellij.jpa.jpb.model.model.JoinTableAttribute;
import com.intellij.liquibase.common.LiquibaseModelObjectFactory;
import com.intellij.liquibase.common.ddl.LiquibaseGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Table;
import liquibase.structure.core.UniqueConstraint;

import org.jetbrains.annotations.Nullable;

public class UniqueConstraintSnapshotGenerator extends IntellijSnapshotGenerator {

  public UniqueConstraintSnapshotGenerator() {
    super(UniqueConstraint.class, new Class[] { Table.class });
  }

  @Override
  protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // The example is handed back unchanged; constraints are only built in addTo, once their owning
    // table is known.
    return example;
  }

  @Override
  protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Snapshot control can exclude unique constraints, and then no model lookup happens at all.
    if (!snapshot.getSnapshotControl().shouldInclude(UniqueConstraint.class)) {
      return;
    }
    if (foundObject instanceof Table table) {
      @Nullable final Entity entity = findEntity(foundObject, snapshot);
      final IntellijDatabase database = (IntellijDatabase)snapshot.getDatabase();
      final LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
      List<Index> uniqueConstraints = getUniqueConstraints(foundObject, entity, database, liquibaseGenerator);
      // An empty list means no entity, join table or collection table gave any constraint, so the
      // factory and attribute lookups below are skipped.
      if (uniqueConstraints.isEmpty()) {
        return;
      }
      final LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();
      // Computed once outside the loop because every constraint of this entity is checked against
      // the same attribute list.
      final List<EntityAttribute> attributesForSearch = entity == null ? Collections.emptyList() : liquibaseGenerator.getTableAttributes(entity);
      for (Index constraint : uniqueConstraints) {
        final UniqueConstraint uniqueConstraint = new UniqueConstraint();
        uniqueConstraint.setName(constraint.getNameNN(table.getName()));
        uniqueConstraint.setRelation(table);
        uniqueConstraint.setClustered(false);

        if (entity != null) {
          // Names that checkIndexAttribute rejects are dropped, so a constraint declared on three
          // names with one unmatched ends up with two columns.
          List<String> attributes = new ArrayList<>(constraint.getAttributes());
          uniqueConstraint.setColumns(
            attributes.stream()
              .filter(columnName -> liquibaseGenerator.checkIndexAttribute(entity, columnName, attributesForSearch))
              .map(dbObjectFactory::createIndexColumn)
              .collect(Collectors.toList())
          );
        }
        else {
          // Without an entity there is nothing to check names against, so every declared name
          // becomes a column.
          uniqueConstraint.setColumns(constraint.getAttributes().stream().map(dbObjectFactory::createIndexColumn).collect(Collectors.toList()));
        }

        LOG.info("Found unique constraint " + uniqueConstraint);
        table.getUniqueConstraints().add(uniqueConstraint);
      }
    }
  }

  private static List<Index> getUniqueConstraints(
    DatabaseObject foundObject,
    @Nullable Entity entity,
    IntellijDatabase database,
    LiquibaseGenerator liquibaseGenerator
  ) {
    // Lookup order without an entity: explicit join-table constraints, derived join-table
    // constraint, collection-table constraints plus unique indexes, derived collection-table
    // constraints, and finally an empty list.
    if (entity == null) {
      String tableName = foundObject.getName();
      List<Entity> entitiesToProcess = database.getEntitiesToProcess();
      JoinTableAttribute joinTableAttribute = liquibaseGenerator.findJoinTableAttribute(tableName, entitiesToProcess);
      if (joinTableAttribute != null) {
        List<Index> explicitConstraints = joinTableAttribute.getAttribute().getJoinTable().getUniqueConstraints();
        if (!explicitConstraints.isEmpty()) {
          return explicitConstraints;
        }
        Collection<EntityAttribute> tableAttributes = liquibaseGenerator.getJoinTableAttributes(joinTableAttribute);
        // The table name is converted with convertToClearValidIdentifier before being used for the
        // derived constraint.
        Index uniqueConstraint = liquibaseGenerator.getUniqueConstraint(DbIdentifierHelper.convertToClearValidIdentifier(tableName), tableAttributes);
        if (uniqueConstraint != null) {
          // A matched join table that yields no constraint falls through to the collection-table
          // lookup below instead of returning empty.
          return Collections.singletonList(uniqueConstraint);
        }
      }
      // Fall back to a collection table with the same name
      CollectionTableAttribute collectionTableAttribute = liquibaseGenerator.findCollectionTableAttribute(tableName, entitiesToProcess);
      if (collectionTableAttribute != null) {
        CollectionTable collectionTable = collectionTableAttribute.getAttribute().getCollectionTable(collectionTableAttribute.getEntity());
        if (collectionTable != null) {
          // The constraints are copied into a new list, so adding unique indexes leaves the
          // collection table's own list untouched. One declared constraint plus two indexes, one
          // of them unique, gives two entries.
          List<Index> explicitConstraints = new ArrayList<>(collectionTable.getUniqueConstraints());
          collectionTable.getIndexes().stream()
            .filter(Index::isUnique)
            .forEach(explicitConstraints::add);

          if (!explicitConstraints.isEmpty()) {
            return explicitConstraints;
          }
        }

        // Reached when the collection table is null or declares nothing unique; the third argument
        // is passed as null.
        List<EntityAttribute> tableAttributes = liquibaseGenerator.getCollectionTableAttributes(collectionTableAttribute);
        return liquibaseGenerator.getUniqueConstraints(DbIdentifierHelper.convertToClearValidIdentifier(tableName), tableAttributes, null);
      }
      return Collections.emptyList();
    }
    else {
      // With an entity, the generator alone supplies the constraints, and join or collection
      // tables are not consulted.
      return liquibaseGenerator.getUniqueConstraints(entity);
    }
  }
}
