<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of a reply with XSL_MODE ADMIN: main.xsl under its own title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="../main.xsl"/>

  <xsl:variable name="title">RenreVia Administration</xsl:variable>
</xsl:stylesheet>
