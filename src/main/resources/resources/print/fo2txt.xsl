<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XSL-FO of a print job into plain text (export as text): one line a row, cells split by tabs. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:template match="/"><xsl:apply-templates select="//fo:flow"/></xsl:template>
    <xsl:template match="fo:table-row">
        <xsl:for-each select="fo:table-cell">
            <xsl:if test="position() &gt; 1"><xsl:text>&#9;</xsl:text></xsl:if>
            <xsl:value-of select="normalize-space(.)"/>
        </xsl:for-each>
        <xsl:text>&#10;</xsl:text>
    </xsl:template>
    <xsl:template match="fo:block[not(ancestor::fo:table)]"><xsl:value-of select="normalize-space(.)"/><xsl:text>&#10;</xsl:text></xsl:template>
    <xsl:template match="text()"/>
</xsl:stylesheet>
