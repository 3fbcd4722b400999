/*
 * Reads the update XML with dom4j and copies its leaf values into one UpdateInfo created along
 * with the parser. parse reads the stream into a document and walks every node with
 * XmlNodeVisitor; elements holding only text are passed by name to setInfoField. getInfo then
 * returns the filled object. Elements are matched by name at any depth, unknown names are ignored,
 * and a later element with a known name overwrites an earlier one.
 */
package com.zalvilor.news.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ProcessingInstruction;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UpdateXmlParser {
    private UpdateInfo info;

    public UpdateXmlParser() {
        info = new UpdateInfo();
    }

    public Document readDocument(InputStream is) {
        Document document = null;
        SAXReader reader = new SAXReader();
        // never resolve external entities from the downloaded document
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so declared entities expand to
                // nothing instead of being fetched.
                return new InputSource(new StringReader(""));
            }
        });
        try {
            // On a parse error the method returns null; the finally block closes the stream either
            // way, so it is already closed before the caller's own cleanup runs.
            document = reader.read(is);
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            try{
                is.close();
            }catch (IOException e){
                Logger.error(e.getLocalizedMessage());
            }
        }
        return document;
    }

    public void parse(InputStream is) {
        Document document = readDocument(is);

        XmlNodeVisitor visitor = new XmlNodeVisitor();
        // A document that does not parse leaves the info empty.
        if (document != null) {
            document.accept(visitor);
        }
    }

    private class XmlNodeVisitor extends VisitorSupport {
        @Override
        public void visit(Attribute attribute){
            Logger.debug("attribute : " + attribute.getName() + " = " + attribute.getValue());
        }

        @Override
        public void visit(ProcessingInstruction processingInstruction) {
            Logger.debug("PI : " + processingInstruction.getTarget() + " " + processingInstruction.getText());
        }

        @Override
        public void visit(Element node) {
            // Elements with child elements are only logged, but the traversal still visits their
            // children.
            if(node.isTextOnly()){
                Logger.debug("element : " + node.getName() + " = " + node.getText());
                setInfoField(node.getName(),node.getTextTrim());
            }else{
                Logger.debug("--------" + node.getName() + "--------");
            }
        }
    }

    /**
     * Names are compared exactly and case-sensitively, so an element named "Version" sets nothing.
     */
    public void setInfoField(String name, String content) {
        if("app-name".equals(name)){
            info.setAppName(content);
        }else if("update-time".equals(name)){
            info.setUpdateTime(content);
        }else if("version".equals(name)){
            info.setVersion(content);
        }else if("description".equals(name)){
            info.setDescription(content);
        }else if("url".equals(name)){
            info.setUrl(content);
        }else if("version-name".equals(name)){
            info.setVersionName(content);
        }
    }

    public UpdateInfo getInfo() {
        return info;
    }

}
