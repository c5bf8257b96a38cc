<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="title" select="'Rows'"/>
  <xsl:template match="/resultSet">
    <xsl:value-of select="$title"/>
    <xsl:for-each select="record">;<xsl:value-of select="NAME"/></xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
