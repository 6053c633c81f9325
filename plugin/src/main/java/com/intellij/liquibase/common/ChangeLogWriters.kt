/*
 * Converts an XML changelog into each supported format. XML is returned unchanged, while YAML,
 * JSON and formatted SQL parse the text with Liquibase's XML parser and write its changeSets back
 * out with their own serializer.
 */
package com.intellij.liquibase.common

import java.io.ByteArrayOutputStream
import liquibase.Scope
import liquibase.changelog.ChangeLogParameters
import liquibase.database.Database
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.sdk.resource.MockResourceAccessor
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.formattedsql.FormattedSqlChangeLogSerializer
import liquibase.serializer.core.json.JsonChangeLogSerializer
import liquibase.serializer.core.yaml.YamlChangeLogSerializer

class XmlChangeLogWriter : ChangeLogWriterEP {
  override val fileType = LiquibaseFileType.XML

  override fun convertXmlToCurrentType(xml: String, database: Database?) = xml
}

/**
 * Parses the XML changelog with Liquibase and writes its changeSets with Liquibase's serializer;
 * the SQL of the formatted SQL serializer is that of the database.
 */
abstract class LiquibaseChangeLogWriter(override val fileType: LiquibaseFileType, private val serializer: ChangeLogSerializer) : ChangeLogWriterEP {
  override fun convertXmlToCurrentType(xml: String, database: Database?): String {
    // The XML is served from an in-memory resource accessor under the fixed name changelog.xml,
    // which is also the path given to the parser; the database feeds the changelog parameters.
    val changeLog = XMLChangeLogSAXParser().parse("changelog.xml", ChangeLogParameters(database), MockResourceAccessor(mapOf("changelog.xml" to xml)))
    val out = ByteArrayOutputStream()
    // The database is placed in a child Scope under snapshotDatabase only while serializing, and
    // the collected bytes are decoded as UTF-8.
    Scope.child(mapOf("snapshotDatabase" to database)) { serializer.write(changeLog.changeSets, out) }
    return out.toString(Charsets.UTF_8)
  }
}

class YamlChangeLogWriter : LiquibaseChangeLogWriter(LiquibaseFileType.YAML, YamlChangeLogSerializer())

class JsonChangeLogWriter : LiquibaseChangeLogWriter(LiquibaseFileType.JSON, JsonChangeLogSerializer())

class SqlChangeLogWriter : LiquibaseChangeLogWriter(LiquibaseFileType.SQL, FormattedSqlChangeLogSerializer())
