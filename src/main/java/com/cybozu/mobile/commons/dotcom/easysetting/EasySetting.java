/*
 * Holds the settings for one connection as read from an easy-setting XML document. The fields are
 * package-private and have no setters, so only code in this package fills them, and
 * EasySettingParser.parse is that code. The getters return the fields unchanged. A string field
 * stays null when its attribute or element was absent from the XML.
 */
package com.cybozu.mobile.commons.dotcom.easysetting;

/**
 * 簡単設定をするための情報を表すクラス
 */
public class EasySetting {
    /**
     * Never null on an instance returned by parse, because parse rejects a connection element that
     * has no type attribute.
     */
    String type;
    String url;
    String accessInfo;
    /**
     * False when the attribute is missing as well as when it holds anything other than "true" in
     * any letter case, because Boolean.parseBoolean treats null as false.
     */
    boolean verifyServerCertificate;
    String basicAuthId;
    String basicAuthPassword;
    String userId;
    String userPassword;
    /**
     * Set from the client_certificate attribute of the connection element, while
     * clientCertificateBase64 comes from the text of a child element with the same name.
     */
    String clientCertificatePassword;
    String clientCertificateBase64;

    /**
     * 接続方式を取得する。
     * @return 接続方式
     */
    public String getType() { return this.type; }

    /**
     * サーバーのURLを取得する。
     * @return サーバーのURL
     */
    public String getUrl() { return this.url; }

    /**
     * アクセス列挙情報を取得する。
     * @return アクセス列挙情報
     */
    public String getAccessInfo() { return this.accessInfo; }

    /**
     * サーバー証明書を検証するかを取得する。
     * @return サーバー証明書を検証する場合true。そうでない場合false。
     */
    public boolean getVerifyServerCertificate() { return this.verifyServerCertificate; }

    /**
     * Basic認証のIDを取得する。
     * サーバーがBasic認証を要求する場合に利用する。それ以外の場合はnull。
     * @return Basic認証のID
     */
    public String getBasicAuthId() { return this.basicAuthId; }

    /**
     * Basic認証のパスワードを取得する。
     * サーバーがBasic認証を要求する場合に利用する。それ以外の場合はnull。
     * @return Basic認証のパスワード
     */
    public String getBasicAuthPassword() { return this.basicAuthPassword; }

    /**
     * ユーザーIDを取得する。
     * @return ユーザーID
     */
    public String getUserId() { return this.userId; }

    /**
     * ユーザーパスワードを取得する。
     * @return ユーザーパスワード
     */
    public String getUserPassword() { return this.userPassword; }

    /**
     * クライアント証明書のパスワードを取得する。
     * サーバーがクライアント証明書を要求する場合に利用する。それ以外の場合はnull。
     * @return クライアント証明書のパスワード。
     */
    public String getClientCertificatePassword() { return this.clientCertificatePassword; }

    /**
     * クライアント証明書のbase64エンコードされた文字列を取得する。
     * サーバーがクライアント証明書を要求する場合に利用する。それ以外の場合はnull。
     * @return クライアント証明書のbase64エンコードされた文字列
     */
    public String getClientCertificateBase64() { return this.clientCertificateBase64; }
}
