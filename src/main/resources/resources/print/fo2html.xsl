<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the XSL-FO of a print job into an HTML page (export as HTML). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format" exclude-result-prefixes="fo">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/">
        <html><body><xsl:apply-templates select="//fo:flow"/></body></html>
    </xsl:template>
    <xsl:template match="fo:table"><table border="1" cellspacing="0"><xsl:apply-templates/></table></xsl:template>
    <xsl:template match="fo:table-column"/>
    <xsl:template match="fo:table-row"><tr><xsl:apply-templates/></tr></xsl:template>
    <xsl:template match="fo:table-header/fo:table-row/fo:table-cell"><th><xsl:apply-templates/></th></xsl:template>
    <xsl:template match="fo:table-cell">
        <td><xsl:if test="@background-color"><xsl:attribute name="bgcolor"><xsl:value-of select="@background-color"/></xsl:attribute></xsl:if><xsl:apply-templates/></td>
    </xsl:template>
    <xsl:template match="fo:block"><div><xsl:apply-templates/></div></xsl:template>
    <xsl:template match="fo:external-graphic">
        <img src="{substring-before(substring-after(@src, &quot;url('&quot;), &quot;')&quot;)}"/>
    </xsl:template>
</xsl:stylesheet>
