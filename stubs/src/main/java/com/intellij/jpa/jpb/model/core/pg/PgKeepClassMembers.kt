// Stand-in for the IDE host: marks classes whose members the obfuscator keeps.
package com.intellij.jpa.jpb.model.core.pg

interface PgKeepClassMembers
