// Stand-in for the IDE host: the JPA framework of the JPA model.
package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import javax.swing.ImageIcon

object JpaOrmFramework : OrmFramework("JPA", setOf("jakarta.persistence.Entity"), setOf("jakarta.persistence"), MappingFeatures(true, true, true), ImageIcon())
