// Stand-in: writes a DOM node as XML to a stream, in UTF-8 when no encoding is given.
package com.qualara.uitools.util;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class SpssDomWriter {

    private OutputStream out;
    private String encoding;

    public void setOutput(OutputStream out, String encoding) {
        this.out = out;
        this.encoding = encoding == null ? "UTF-8" : encoding;
    }

    public void write(Node node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.transform(new DOMSource(node), new StreamResult(out));
    }
}
