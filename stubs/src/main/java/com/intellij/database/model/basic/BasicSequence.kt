// Stand-in for the IDE host: a sequence of the database tool's model.
package com.intellij.database.model.basic

import com.intellij.database.model.DasNamespace
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind

class BasicSequence(name: String, schema: DasNamespace, val startValue: Long, val increment: Long) :
  DasObject(name, ObjectKind.SEQUENCE, schema)
