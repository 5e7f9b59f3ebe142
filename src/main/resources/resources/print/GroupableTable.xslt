<?xml version="1.0" encoding="UTF-8"?>
<!-- Print template of the GroupableTable print data: the shared table layout. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:include href="table-fo.xsl"/>
</xsl:stylesheet>
