/*
 * Small SOAP client used in place of the ksoap2 library: the envelope that writes a SoapObject
 * request as the Body and reads the reply's Body into SoapObject and SoapPrimitive values.
 *
 * Request body: <op xmlns="namespace"><param>value</param>...</op> when dotNet is set (the
 * parameters are in the operation's namespace, as .NET services expect), otherwise
 * <n0:op xmlns:n0="namespace"><param>value</param>...</n0:op> with unqualified parameters.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** Writes the parameters in the operation's namespace, the way .NET services read them. */
	public boolean dotNet;

	private Object bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first property of the reply's operation element: a SoapPrimitive for a text-only
	 * element, a SoapObject for one with child elements; null when it has none.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject result = (SoapObject) bodyIn;
		return result.propertyCount() == 0 ? null : result.getProperty(0);
	}

	public void write(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// ksoap2 writes the prefixes v, i, d and c and adds an empty Header; here the prefixes are
		// soap, xsi and xsd and no Header is written.
		sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
				.append("\" xmlns:xsd=\"").append(XSD)
				.append("\" xmlns:soap=\"").append(envelopeNamespace()).append("\">");
		sb.append("<soap:Body>");
		if (bodyOut instanceof SoapObject) {
			writeOperation(sb, (SoapObject) bodyOut);
		}
		sb.append("</soap:Body></soap:Envelope>");
		out.write(sb.toString().getBytes("UTF-8"));
	}

	private void writeOperation(StringBuilder sb, SoapObject op) {
		String ns = op.namespace();
		boolean hasNs = ns != null && ns.length() > 0;
		String tag = op.name();
		if (hasNs && dotNet) {
			sb.append('<').append(tag).append(" xmlns=\"");
			escape(sb, ns);
			sb.append("\">");
		} else if (hasNs) {
			// ksoap2 also puts id="o0" and c:root="1" on an operation written this way; here it
			// carries only its namespace.
			tag = "n0:" + tag;
			sb.append('<').append(tag).append(" xmlns:n0=\"");
			escape(sb, ns);
			sb.append("\">");
		} else {
			sb.append('<').append(tag).append('>');
		}
		writeProperties(sb, op);
		sb.append("</").append(tag).append('>');
	}

	private void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.propertyCount(); i++) {
			String name = object.propertyName(i);
			Object value = object.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\" />");
			} else if (value instanceof SoapObject) {
				sb.append('<').append(name).append('>');
				writeProperties(sb, (SoapObject) value);
				sb.append("</").append(name).append('>');
			} else {
				// No xsi:type goes on a parameter; ksoap2 adds i:type, such as d:string, unless
				// implicitTypes is set.
				sb.append('<').append(name).append('>');
				escape(sb, value.toString());
				sb.append("</").append(name).append('>');
			}
		}
	}

	/** Escapes XML text and attribute values; drops characters that XML 1.0 does not allow. */
	private static void escape(StringBuilder sb, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\r': sb.append("&#13;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n') {
					sb.append(c);
				}
			}
		}
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// A parser without this feature reads the reply as it is.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			document = builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new XmlPullParserException(e.toString(), null, e);
		} catch (SAXException e) {
			throw new XmlPullParserException("Reply is not XML: " + e.getMessage(), null, e);
		}

		Element root = document.getDocumentElement();
		String env = root.getNamespaceURI();
		if (!"Envelope".equals(root.getLocalName())
				|| !("http://schemas.xmlsoap.org/soap/envelope/".equals(env)
						|| "http://www.w3.org/2003/05/soap-envelope".equals(env))) {
			throw new XmlPullParserException("Reply is not a SOAP envelope: <" + root.getTagName() + ">");
		}
		Element body = firstChild(root, env, "Body");
		if (body == null) {
			throw new XmlPullParserException("SOAP envelope without Body");
		}
		Element content = firstChild(body, null, null);
		if (content == null) {
			throw new IOException("SOAP reply with an empty Body");
		}
		if ("Fault".equals(content.getLocalName()) && env.equals(content.getNamespaceURI())) {
			SoapFault fault = readFault(content);
			bodyIn = fault;
			throw fault;
		}
		bodyIn = readObject(content);
	}

	private static SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			if (firstChild(child, null, null) != null) {
				object.addProperty(child.getLocalName(), readObject(child));
			} else {
				object.addProperty(child.getLocalName(), new SoapPrimitive(child.getTextContent()));
			}
		}
		return object;
	}

	/** SOAP 1.1: faultcode, faultstring; SOAP 1.2: Code/Value, Reason/Text. */
	private static SoapFault readFault(Element fault) {
		String code = textOf(fault, "faultcode");
		String text = textOf(fault, "faultstring");
		if (code == null) {
			code = textOf(fault, "Value");
		}
		if (text == null) {
			text = textOf(fault, "Text");
		}
		return new SoapFault(code != null ? code : "Fault", text);
	}

	private static String textOf(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (localName.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
			String inner = textOf((Element) n, localName);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The first child element, of that namespace and local name when they are given. */
	private static Element firstChild(Element parent, String namespace, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (localName == null || localName.equals(n.getLocalName()))
					&& (namespace == null || namespace.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
