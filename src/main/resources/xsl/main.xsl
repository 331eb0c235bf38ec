<?xml version="1.0" encoding="UTF-8"?>
<!-- The page of a reply message: a question form, the error's code and message, and the
     reply's contents. The templates of admin/, info/ and contact/ import it with their title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" indent="yes"/>

  <xsl:variable name="title">RenreVia</xsl:variable>

  <xsl:template match="/message">
    <html lang="{constraint/language}">
      <head>
        <title><xsl:value-of select="$title"/></title>
      </head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <form method="post">
          <input type="hidden" name="ui_mode" value="question"/>
          <input type="text" name="question_box" size="60"
                 value="{params/param[@name='user-agent.parameters.question_box']}"/>
          <input type="submit" value="Ask"/>
        </form>
        <xsl:if test="MessageCode or Message">
          <div class="error">
            <h2>Error <span class="code"><xsl:value-of select="MessageCode"/></span></h2>
            <p class="message"><xsl:value-of select="Message"/></p>
          </div>
        </xsl:if>
        <table class="params">
          <xsl:for-each select="params/param">
            <tr>
              <th><xsl:value-of select="@name"/></th>
              <td><xsl:value-of select="."/></td>
            </tr>
          </xsl:for-each>
        </table>
        <dl class="contents">
          <xsl:for-each select="*[not(self::params or self::constraint or self::MessageCode
                                  or self::Message or self::StackTrace)]">
            <dt><xsl:value-of select="name()"/></dt>
            <dd><xsl:value-of select="."/></dd>
          </xsl:for-each>
        </dl>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
