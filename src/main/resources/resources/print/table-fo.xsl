<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the print data of the printable components (table, th/header, row/column) into an XSL-FO
     document; the page parameters are those that net.lorrerel.GUI.print.FOWriter sets. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
    <xsl:param name="page-width" select="'21cm'"/>
    <xsl:param name="page-height" select="'29.7cm'"/>
    <xsl:param name="margin-left" select="'1cm'"/>
    <xsl:param name="margin-right" select="'1cm'"/>
    <xsl:param name="margin-top" select="'1cm'"/>
    <xsl:param name="margin-bottom" select="'1cm'"/>
    <xsl:param name="header-height" select="'1cm'"/>
    <xsl:param name="footer-height" select="'1cm'"/>
    <xsl:param name="header-align" select="'center'"/>
    <xsl:param name="footer-align" select="'center'"/>
    <xsl:param name="header-text" select="''"/>
    <xsl:param name="custom-header-text" select="''"/>
    <xsl:param name="footer-text" select="''"/>

    <xsl:template match="/">
        <fo:root>
            <fo:layout-master-set>
                <fo:simple-page-master master-name="page" page-width="{$page-width}" page-height="{$page-height}"
                        margin-left="{$margin-left}" margin-right="{$margin-right}" margin-top="{$margin-top}" margin-bottom="{$margin-bottom}">
                    <fo:region-body margin-top="{$header-height}" margin-bottom="{$footer-height}"/>
                    <fo:region-before extent="{$header-height}"/>
                    <fo:region-after extent="{$footer-height}"/>
                </fo:simple-page-master>
            </fo:layout-master-set>
            <fo:page-sequence master-reference="page">
                <fo:static-content flow-name="xsl-region-before">
                    <fo:block text-align="{$header-align}" font-size="9pt">
                        <xsl:value-of select="$header-text"/>
                        <xsl:text> </xsl:text>
                        <xsl:call-template name="pagetext"><xsl:with-param name="text" select="$custom-header-text"/></xsl:call-template>
                    </fo:block>
                </fo:static-content>
                <fo:static-content flow-name="xsl-region-after">
                    <fo:block text-align="{$footer-align}" font-size="9pt">
                        <xsl:call-template name="pagetext"><xsl:with-param name="text" select="$footer-text"/></xsl:call-template>
                    </fo:block>
                </fo:static-content>
                <fo:flow flow-name="xsl-region-body">
                    <xsl:apply-templates select="table"/>
                    <fo:block id="last-page"/>
                </fo:flow>
            </fo:page-sequence>
        </fo:root>
    </xsl:template>

    <!-- header and footer texts carry the page number marks as text -->
    <xsl:template name="pagetext">
        <xsl:param name="text"/>
        <xsl:variable name="page" select="'&lt;fo:page-number/&gt;'"/>
        <xsl:variable name="pages" select="'&lt;fo:page-number-citation ref-id=&quot;last-page&quot;/&gt;'"/>
        <xsl:choose>
            <xsl:when test="contains($text, $page) and (not(contains($text, $pages)) or string-length(substring-before($text, $page)) &lt; string-length(substring-before($text, $pages)))">
                <xsl:value-of select="substring-before($text, $page)"/>
                <fo:page-number/>
                <xsl:call-template name="pagetext"><xsl:with-param name="text" select="substring-after($text, $page)"/></xsl:call-template>
            </xsl:when>
            <xsl:when test="contains($text, $pages)">
                <xsl:value-of select="substring-before($text, $pages)"/>
                <fo:page-number-citation ref-id="last-page"/>
                <xsl:call-template name="pagetext"><xsl:with-param name="text" select="substring-after($text, $pages)"/></xsl:call-template>
            </xsl:when>
            <xsl:otherwise><xsl:value-of select="$text"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="table">
        <xsl:choose>
            <xsl:when test="row">
                <fo:table table-layout="fixed" width="100%">
                    <xsl:for-each select="th/header | row[1][not(../th)]/column">
                        <fo:table-column>
                            <xsl:choose>
                                <xsl:when test="number(@width) &gt; 0"><xsl:attribute name="column-width"><xsl:value-of select="@width"/>pt</xsl:attribute></xsl:when>
                                <xsl:otherwise><xsl:attribute name="column-width">proportional-column-width(1)</xsl:attribute></xsl:otherwise>
                            </xsl:choose>
                        </fo:table-column>
                    </xsl:for-each>
                    <xsl:if test="th/header">
                        <fo:table-header>
                            <fo:table-row><xsl:apply-templates select="th/header"/></fo:table-row>
                        </fo:table-header>
                    </xsl:if>
                    <fo:table-body>
                        <xsl:for-each select="row">
                            <fo:table-row><xsl:apply-templates select="column"/></fo:table-row>
                        </xsl:for-each>
                    </fo:table-body>
                </fo:table>
            </xsl:when>
            <xsl:otherwise><fo:block/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="header | column">
        <fo:table-cell>
            <xsl:if test="@grid-color != ''">
                <xsl:attribute name="border">0.5pt solid <xsl:value-of select="@grid-color"/></xsl:attribute>
            </xsl:if>
            <xsl:if test="@background-color != ''"><xsl:attribute name="background-color"><xsl:value-of select="@background-color"/></xsl:attribute></xsl:if>
            <xsl:for-each select="@padding-left | @padding-top | @padding-right | @padding-bottom">
                <xsl:attribute name="{name()}"><xsl:value-of select="."/>pt</xsl:attribute>
            </xsl:for-each>
            <fo:block font-size="8pt">
                <!-- an image alone in its line: no text line space below it, so strips of a picture join -->
                <xsl:if test="@image != ''"><xsl:attribute name="font-size">0pt</xsl:attribute><xsl:attribute name="line-height">0pt</xsl:attribute></xsl:if>
                <xsl:if test="@color != ''"><xsl:attribute name="color"><xsl:value-of select="@color"/></xsl:attribute></xsl:if>
                <xsl:if test="@alignment != ''"><xsl:attribute name="text-align"><xsl:value-of select="@alignment"/></xsl:attribute></xsl:if>
                <xsl:choose>
                    <xsl:when test="@image != ''">
                        <fo:external-graphic src="url('file:{@image}')" content-width="scale-to-fit" width="100%" content-height="100%" scaling="uniform"/>
                    </xsl:when>
                    <xsl:when test="self::header"><xsl:value-of select="@name"/></xsl:when>
                    <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
                </xsl:choose>
            </fo:block>
        </fo:table-cell>
    </xsl:template>
</xsl:stylesheet>
