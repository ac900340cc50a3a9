/*
 * Turns an easy-setting XML stream into an EasySetting, or into null when it cannot. parse first
 * copies roughly the first FILE_SIZE_LIMIT bytes into memory through getSubStream. It then builds
 * a DOM that refuses DOCTYPE declarations wherever the parser supports that feature. It finds the
 * first connection element under the root with getChildElement and copies that element's
 * attributes through getAttribute. Parse, I/O and configuration failures return null instead of
 * throwing. So does a missing connection element or type attribute.
 */
package com.cybozu.mobile.commons.dotcom.easysetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class EasySettingParser {
    /**
     * 100 * 1024 = 102400 bytes.
     */
    static final int FILE_SIZE_LIMIT = 100 * 1024;

    /**
     * InputStreamから読み込むサイズを指定された値を目安に制限する
     * このメソッドはストリームの内容をByteArrayOutputStreamに吸い出しているため、過剰なメモリ消費を引き起こす可能性に注意してください。
     *
     * @param input       読み込むストリーム
     * @param lengthLimit 読み込みを打ち切るサイズ
     * @return 読み込んだ内容を持つストリーム
     * @throws IOException
     */
    static InputStream getSubStream(InputStream input, int lengthLimit) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(lengthLimit);
        byte[] buffer = new byte[1024];
        int read = 0;
        while (true) {
            int size = input.read(buffer);
            // The limit is checked after each read and before its chunk is written. With 102400
            // and full 1024-byte reads, the hundredth chunk brings read to 102400, and the next
            // chunk is read and then discarded. Short reads can leave the total as much as 1023
            // bytes over the limit. End of stream (-1) also ends the loop.
            if (size <= 0 || read >= lengthLimit)
                break;
            baos.write(buffer, 0, size);
            read += size;
        }
        // A document cut off by the limit usually fails in builder.parse with a SAXException, and
        // parse turns that into null.
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * 指定されたタグ名の子孫要素を取得する。
     *
     * @param parent 親要素
     * @param name   子要素のタグ名
     * @return タグ名が一致する一番目の要素。存在しない場合はnull。
     */
    static Element getChildElement(Element parent, String name) {
        // getElementsByTagName searches every descendant in document order and never matches
        // parent itself, so the first hit may sit at any depth.
        NodeList list = parent.getElementsByTagName(name);
        if (list.getLength() > 0)
            return (Element) list.item(0);

        return null;
    }

    /**
     * 要素の属性値を取得する。
     *
     * @param elem 要素
     * @param name 属性名
     * @return 属性値。属性が存在しない場合はnull
     */
    static String getAttribute(Element elem, String name) {
        // Reports a missing attribute as null, which keeps it apart from an attribute that is
        // present but empty.
        if (elem.hasAttribute(name))
            return elem.getAttribute(name);

        return null;
    }

    public static EasySetting parse(InputStream xmlStream) {
        Document doc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを読み込まないようにする
            try {
                // With DOCTYPE declarations rejected, no external entity can be declared. A parser
                // that lacks this feature throws, and parsing then continues with only the setting
                // below.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // この機能に対応していないパーサーではそのまま使う
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream capped = getSubStream(xmlStream, FILE_SIZE_LIMIT);
            // Any failure here is swallowed by the empty catch blocks, which leaves doc null.
            doc = builder.parse(capped);
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        }
        if (doc == null)
            return null;

        Element root = doc.getDocumentElement();
        Element conn = getChildElement(root, "connection");
        if (conn == null)
            return null;

        // type is the only required attribute; every other field may end up null.
        if (!conn.hasAttribute("type"))
            return null;

        EasySetting result = new EasySetting();
        result.type = getAttribute(conn, "type");
        result.url = getAttribute(conn, "url");
        result.accessInfo = getAttribute(conn, "access_info");
        result.verifyServerCertificate = Boolean.parseBoolean(getAttribute(conn, "verify_server_certificate"));
        result.basicAuthId = getAttribute(conn, "basic_authentication_id");
        result.basicAuthPassword = getAttribute(conn, "basic_authentication_password");
        result.userId = getAttribute(conn, "login_id");
        result.userPassword = getAttribute(conn, "login_password");
        result.clientCertificatePassword = getAttribute(conn, "client_certificate");

        Element certificate = getChildElement(conn, "client_certificate");
        if (certificate != null)
            result.clientCertificateBase64 = certificate.getTextContent();
        return result;
    }
}
