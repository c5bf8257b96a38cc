<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/resultSet">
    <names count="{count(record)}"><xsl:copy-of select="record/NAME"/></names>
  </xsl:template>
</xsl:stylesheet>
