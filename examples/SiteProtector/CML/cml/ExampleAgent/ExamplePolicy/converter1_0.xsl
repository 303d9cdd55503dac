<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts an example policy of schema version 1.0.x to 1.1.0: copies it and gives every rule
     enabled="true" where it has no enabled attribute (PolicyConverter, CmlRepository.convert). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:p="http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy">
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="/p:policy/@schema-version">
    <xsl:attribute name="schema-version">1.1.0</xsl:attribute>
  </xsl:template>
  <xsl:template match="p:rule[not(@enabled)]">
    <xsl:copy><xsl:apply-templates select="@*"/><xsl:attribute name="enabled">true</xsl:attribute></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
