package com.taldalix.model;

import com.taldalix.royzezapp.SplashActivity;

/**
 * Holds the endpoint URLs as constants; it is abstract and has no members other than the
 * constants.
 */
public abstract class APIs {

   /**
    * Unlike most entries, this one and the search URLs below are full literals and do not use
    * SplashActivity.hostLive.
    */
   public static final String baseurl ="https://www.storefront.example/index.php/api/apihandler/version060/format/json/";
    /**
     * Appended after a path parameter to close URLs that end in an id segment, such as walleturl
     * and shipchargeurl.
     */
    public static final String format = "/format/json/";

    /**
     * Uses plain http and a private network address rather than the live host.
     */
    public static final String solrsearchlistingurl = "http://10.0.1.177/api/Solr/prolist/format/json/";
    //top bar search
    public static final String topsearchapi = "https://www.storefront.example/webapp/search/data_onclick";
    //Category list header url
    public static final String headermenu = SplashActivity.hostLive + "headersearch/getsubmenu2/format/json/";

    //coupon banner
    public static final String CouponBanner = SplashActivity.hostLive + "prolistpi/coupanbanner/format/json/";

    //home page url new
    public static final String newhomepageurl = SplashActivity.hostLive + "prolistpi/androidhome/p_type/banner/act_mode/banner/format/json/";


    // for checking unique email
    public static final String uniqueemailurl = SplashActivity.hostLive + "userapi/chkuniquemail/format/json/";

    //url for login
    public static final String loginurl = SplashActivity.hostLive + "userapi/userlogin/format/json/";

    //social facebook login

    public static final String socialloginurl = SplashActivity.hostLive + "userapi/facebooklogin/format/json/";


    // registration url
    public static final String registerurl = SplashActivity.hostLive + "userapi/userregistration/format/json/";

    // forgot password url
    public static final String forgeturl = SplashActivity.hostLive + "userapi/forgatepassword/format/json/";

    //url for updating address
    public static final String addressupdateurl = SplashActivity.hostLive + "cartapi/addressupdate/format/json";

    // delete our user submitted address
    public static final String deleteaddressurl = SplashActivity.hostLive + "checkout/deleteuserAddress/format/json/";

    // load user addresses
   public static final String loadAddress = SplashActivity.hostLive + "cartapi/getaddress/userId/";

    /**
     * The values below that end in a parameter name and a slash expect the caller to append the
     * value and usually format.
     */
    public static final String addAddress = SplashActivity.hostLive + "cartapi/addAddress/format/json/";

    //Other Product information url
    public static final String profeature = SplashActivity.hostLive + "productdetails/productfeatures/format/json/";

    /**
     * Ends in "name/", so a product name has to be appended.
     */
    public static final String productdetailurl = SplashActivity.hostLive + "prolistpi/getPdetail/name/";

    /**
     * Ends in "catId/", so a category id has to be appended.
     */
    public static final String similarproducturl = SplashActivity.hostLive + "productdetails/getsimilarProduct/catId/";

    public static final String productlisturl = SplashActivity.hostLive + "productdetails/productlisting2/format/json/";

    /**
     * Ends in "userid/", so a user id has to be appended.
     */
    public static final String prolistorder = SplashActivity.hostLive + "prolistpi/orderprolist/userid/";


    public static final String search = SplashActivity.hostLive + "headersearch/advancesearch/format/json/";

    public static final String searchListingurl = SplashActivity.hostLive + "productdetails/searchlisting/format/json/";
    public static final String trackorderurl = SplashActivity.hostLive + "prolistpi/ordertrack2/format/json/";
    /**
     * Ends in "pin/", so a pin code has to be appended.
     */
    public static final String pincodecheckurl = SplashActivity.hostLive + "productdetails/pincodevalidate/pin/";


    //Wishlist urls

    //for Wishlist delete "act_mode":"delete", "user_id":
    //for Wish list add  "act_mode":"insert", "user_id":

    public static final String wishremoveurl=SplashActivity.hostLive + "userapi/removewishlist/wish_id/";

    /**
     * Ends in "user_id/"; WishListAdd appends the registered user id and fetches the user's
     * wishlist from it.
     */
    public static final String wishlisturl = SplashActivity.hostLive + "userapi/wishlist/user_id/";

    /**
     * Callers append the user id, then "/proid/", the product id and "/format/json/".
     */
    public static final String wishlistaddurl = SplashActivity.hostLive + "productdetails/addedwishlist/act_mode/insert/userid/";

    /**
     * Shares its path with the add URL and differs only in act_mode, so the server chooses between
     * insert and delete from that segment.
     */
    public static final String wishlistdelurl = SplashActivity.hostLive + "productdetails/addedwishlist/act_mode/delete/userid/";


    // for loading all filter data
    public static final String categoryurl = SplashActivity.hostLive + "prolistpi/allchild/catid/";

    /**
     * This and the other constants that end in "/format/json/" are complete and take no appended
     * path value.
     */
    public static final String filterurl = SplashActivity.hostLive + "prolistpi/filterdata/format/json/";

    //Get userdetails for Myaccount

  public static final String accountget = SplashActivity.hostLive + "userapi/account/format/json/";
  /**
   * These constants are initialised from SplashActivity.hostLive when the class loads, so hostLive
   * must already hold its value before APIs is first used.
   */
  public static final String accountupdate = SplashActivity.hostLive + "userapi/accountupdate/format/json/";

    //change password
    public static final String changepass = SplashActivity.hostLive + "userapi/passwordChange/format/json/";


    //for validating old password
    public static final String checkoldpass = SplashActivity.hostLive + "userapi/getoldPassword/format/json/";

    /**
     * ShippingChargeLoad and WalleAmountLoad build their URLs from this constant and
     * shipchargeurl, appending a value and then format.
     */
    public static final String walleturl = SplashActivity.hostLive + "userapi/digitalwallet/userid/";


    //return and cancel order
    public static final String returnurl = SplashActivity.hostLive + "userapi/procanclereturn/format/json/";

    //Order track by unique check

    public static final String trackunique=SplashActivity.hostLive + "checkout/emailchkbyordnum/format/json/";

   // contact us
    public static final String contacturl = SplashActivity.hostLive + "prolistpi/contact/format/json/";

    // product notify url
    public static final String notify = SplashActivity.hostLive + "productdetails/prodnotify/format/json/";


    // checking coupon code
    public static final String checkcoupon = SplashActivity.hostLive + "discount/appcoupancheck/format/json/";

    //Applying coupon code
    public static final String applycoupon = SplashActivity.hostLive + "discount/applycoupanapp/format/json/";
    // for getting offer image url

    public static final String offerimgurl = SplashActivity.hostLive + "prolistpi/discbanner/catid/";

    //winter offer url

    public static final String winterimgurl = SplashActivity.hostLive + "prolistpi/winteroffer/format/json/";

    /**
     * This constant shares the productlisting path with productlisturl but uses a separate
     * endpoint name.
     */
    public static final String diwalilisturl = SplashActivity.hostLive + "productdetails/productlistingdiwali/format/json/";

    // Shipping charge url

    public static final String shipchargeurl = SplashActivity.hostLive + "prolistpi/shipcharge/prd_amt/";

    // cancel order reasons url

    public static final String cancelurl = SplashActivity.hostLive + "prolistpi/reason/format/json/";

    //WalletHistory

    public static final String wallethistory = SplashActivity.hostLive + "userapi/wallethistory/userid/";

    //Wallet: add a bank account (form: userid, username, bankname, accountno, ifsccode) and transfer to it (form: userid, amount)

    public static final String walletaddbank = SplashActivity.hostLive + "userapi/walletaddbank/format/json/";

    public static final String wallettransfer = SplashActivity.hostLive + "userapi/wallettransfer/format/json/";

   //For outofstock risk check

    public static final String outofstockurl = SplashActivity.hostLive + "prolistpi/cartverify/proides/";

   //CartApi url for insert, update and delete cart

    public static final String cartapiinsert = SplashActivity.hostLive + "productdetails/insert_cart_detailsapp/format/json/";

    /**
     * Uses insert_cart_details, while cartapiinsert uses the "app" variant of that endpoint.
     */
    public static final String cartapiget = SplashActivity.hostLive + "productdetails/insert_cart_details/format/json/";

    public static final String cartapiupdatedelete = SplashActivity.hostLive + "productdetails/updatecartapp/format/json/";

    public static final String cartapiupdatealldelete = SplashActivity.hostLive + "productdetails/detetecartapp/format/json/";


    //Get for checkout product List

    public static final String insertApi = SplashActivity.hostLive + "cartapi/cartforapp/format/json/";

    // credit card list
    public static final String creditbank = SplashActivity.hostLive + "prolistpi/bankcart/type/creditcards/format/json/";

    // debit card list
    public static final String debitbank = SplashActivity.hostLive + "prolistpi/bankcart/type/debitdards/format/json/";

    // netbank lists
    public static final String netbank = SplashActivity.hostLive + "prolistpi/bankcart/type/netbanking/format/json/";

    // EMI bank list

    public static final String getemibankurl = SplashActivity.hostLive + "prolistpi/bank/format/json/";

    // EMI rates by bank id

    public static final String getemirateurl = SplashActivity.hostLive + "prolistpi/bankemi/bankid/";


    //payment status

    public static final String paymentcheckstatusurl =SplashActivity.hostLive + "prolistpi/paymentstatus/format/json/";

    /**
     * A second payment-status endpoint kept alongside paymentcheckstatusurl.
     */
    public static final String paymentcheckstatusurlnew =SplashActivity.hostLive + "prolistpi/android/format/json/";

    //checkout status check

   public static final String newcheckoutcheckUrl = SplashActivity.hostLive + "checkout/checkoutapi/format/json/";


}
