<?xml version="1.0" encoding="UTF-8"?>
<!-- Merges the documents listed in input.xml: the root element of the first, holding the child
	nodes of the root element of every listed document, in the order of the list. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/mergeDocs">
		<xsl:variable name="docs" select="doc" />
		<xsl:for-each select="document(doc[1]/@path)/*">
			<xsl:copy>
				<xsl:copy-of select="@*" />
				<xsl:for-each select="$docs">
					<xsl:copy-of select="document(@path)/*/node()" />
				</xsl:for-each>
			</xsl:copy>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
