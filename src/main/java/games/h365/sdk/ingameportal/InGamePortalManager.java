package games.h365.sdk.ingameportal;

/**
 * InGamePortalManager class for in-game-portal Data Configuration, In this class will contain all the configuration url for in-game-portal
 *
 */
public class InGamePortalManager {
    private String redeemCodePageUrl;
    private String topUpPageUrl;
    private String webSiteUrl;
    private String faqPageUrl;
    private String noticePageUrl;
    private String adsPageUrl;
    private String contactUsEmail;

    /**
     * setInGamePortalConfig  for cache configuration url for the in-game-portal
     * @param redeemCodeURL
     * @param topUpURL
     * @param H365WebPageURL
     * @param FAQWebPageURL
     * @param NoticeWebPageURL
     * @param AdsWebPageURL
     * @param contactUsEmail
     *
     */
    public void setInGamePortalConfig(String redeemCodeURL, String topUpURL, String H365WebPageURL, String FAQWebPageURL, String NoticeWebPageURL,String AdsWebPageURL, String contactUsEmail){
        this.redeemCodePageUrl = redeemCodeURL;
        this.topUpPageUrl = topUpURL;
        this.webSiteUrl = H365WebPageURL;
        this.faqPageUrl = FAQWebPageURL;
        this.noticePageUrl= NoticeWebPageURL;
        this.adsPageUrl=AdsWebPageURL;
        this.contactUsEmail = contactUsEmail;
    }
    /**
     *  getRedeemCodePageUrl for  open redeem code web page
     * @return redeemCodePageUrl
     */

    public String getRedeemCodePageUrl(){

        return redeemCodePageUrl;
    }

    /**
     *  getTopUpPageUrl for  open Top Up web page
     * @return topUpPageUrl
     */
    public String getTopUpPageUrl(){

        return topUpPageUrl;
    }

    /**
     *  getWebSiteUrl for  open h365 web page
     * @return H365WebPageUrl
     */
    public String getWebSiteUrl() {

        return webSiteUrl;
    }

    /**
     *  getFAQPageUrl for  open FAQ web page
     * @return FAQWebPageUrl
     */
    public String getFaqPageUrl(){

        return faqPageUrl;
    }

    /**
     *  getNoticePageUrl for  open Notice web page
     * @return NoticeWebPageUrl
     */
    public String getNoticePageUrl(){

        return noticePageUrl;
    }

    /**
     *  adsPageUrl for  open Ads web page
     * @return adsWebPageUrl
     */
    public String getAdsPageUrl(){

        return adsPageUrl;
    }
    public String getContactUsEmail() {

        return contactUsEmail;
    }

}
