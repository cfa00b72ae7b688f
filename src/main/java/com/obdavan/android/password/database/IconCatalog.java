/*
 * Builds a fixed catalog of selectable icons in three groups: web, card and misc. Each group is an
 * array of IconEntry items that pair a string key with a drawable id and a string resource id. The
 * first use of the class runs static initialization, which constructs every entry, and a static
 * block then copies all three arrays into one HashMap keyed by each entry's key string. findByKey
 * reads from that map. The map is written only during that initialization and only read
 * afterwards, so the arrays and the map hold the same entries unless something later replaces an
 * array slot or changes a key.
 */
package com.obdavan.android.password.database;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.ui.recylerview.ListItem;

import java.util.HashMap;

/**
 * All state is static and built once per class load. Java runs the static field initializers and
 * the static block in the order they appear here: the three arrays are built first, then byKey,
 * then the loops that fill it.
 */
public class IconCatalog {
    /**
     * A ListItem that carries one extra field, the lookup key. The drawable id and string id are
     * handed to the ListItem constructor and are not kept in fields of this class.
     */
    public static class IconEntry extends ListItem {
        /**
         * Package-private and not final, so code in this package can reassign it. byKey is filled
         * once from the values present at class initialization, so a later reassignment would
         * leave the entry stored under its old key, and findByKey would not match the new one.
         */
        String key;
        /**
         * The string resource id goes to super twice, in the second and fourth places, with the
         * drawable id between them. The key is stored separately and is not derived from either
         * id, so it can differ from the drawable's resource name.
         */
        public IconEntry(String key, int drawableId, int resourceId) {
            // This runs inside IconCatalog's static initialization for every entry, so
            // PasswordApplication.getInstance() is called the first time the class is touched. An
            // exception thrown there aborts class initialization with ExceptionInInitializerError,
            // and every later use of IconCatalog then fails with NoClassDefFoundError.
            super(PasswordApplication.getInstance(), resourceId, drawableId, resourceId);
            // The key is stored exactly as given, with no null or format check.
            this.key = key;
        }
        /**
         * Returns the string key used in byKey, not a resource id.
         */
        public String getKey() {
            // Returns the field directly, so it shows any later reassignment of key even though
            // byKey still holds the entry under the value it had at class initialization.
            return key;
        }
    }
	
	public static final IconEntry[] webIcons = {
		new IconEntry("@drawable/web_general", R.drawable.web_general, R.string.web_general),
		new IconEntry( "@drawable/web_forum", R.drawable.web_forum, R.string.web_forum),
		new IconEntry( "@drawable/web_aim", R.drawable.web_aim, R.string.web_aim),
		new IconEntry( "@drawable/web_alipay", R.drawable.web_alipay, R.string.web_alipay),
		new IconEntry( "@drawable/web_amazon", R.drawable.web_amazon, R.string.web_amazon),
		new IconEntry( "@drawable/web_android", R.drawable.web_android, R.string.web_android),
		new IconEntry( "@drawable/web_aol", R.drawable.web_aol, R.string.web_aol),
		new IconEntry( "@drawable/web_apple", R.drawable.web_apple, R.string.web_apple),
		new IconEntry( "@drawable/web_baidu", R.drawable.web_baidu, R.string.web_baidu),
		new IconEntry( "@drawable/web_basecamp", R.drawable.web_basecamp, R.string.web_basecamp),
		new IconEntry( "@drawable/web_bebo", R.drawable.web_bebo, R.string.web_bebo),
		new IconEntry( "@drawable/web_behance", R.drawable.web_behance, R.string.web_behance),
		new IconEntry( "@drawable/web_bitcoin", R.drawable.web_bitcoin, R.string.web_bitcoin),
		new IconEntry( "@drawable/web_blinklist", R.drawable.web_blinklist, R.string.web_blinklist),
		new IconEntry( "@drawable/web_blogger", R.drawable.web_blogger, R.string.web_blogger),
		new IconEntry( "@drawable/web_bpay", R.drawable.web_bpay, R.string.web_bpay),
		new IconEntry( "@drawable/web_brightkite", R.drawable.web_brightkite, R.string.web_brightkite),
		new IconEntry( "@drawable/web_buzz", R.drawable.web_buzz, R.string.web_buzz),
		new IconEntry( "@drawable/web_citibank", R.drawable.web_citibank, R.string.web_citibank),
		new IconEntry( "@drawable/web_classmates", R.drawable.web_classmates, R.string.web_classmates),
		new IconEntry( "@drawable/web_coroflot", R.drawable.web_coroflot, R.string.web_coroflot),
		new IconEntry( "@drawable/web_delicious", R.drawable.web_delicious, R.string.web_delicious),
		new IconEntry( "@drawable/web_designbump", R.drawable.web_designbump, R.string.web_designbump),
		new IconEntry( "@drawable/web_designfloat", R.drawable.web_designfloat, R.string.web_designfloat),
		new IconEntry( "@drawable/web_designmoo", R.drawable.web_designmoo, R.string.web_designmoo),
		new IconEntry( "@drawable/web_deviantart", R.drawable.web_deviantart, R.string.web_deviantart),
		new IconEntry( "@drawable/web_digg", R.drawable.web_digg, R.string.web_digg),
		new IconEntry( "@drawable/web_diigo", R.drawable.web_diigo, R.string.web_diigo),
		new IconEntry( "@drawable/web_douban", R.drawable.web_douban, R.string.web_douban),
		new IconEntry( "@drawable/web_dribbble", R.drawable.web_dribbble, R.string.web_dribble),
		new IconEntry( "@drawable/web_dropbox", R.drawable.web_dropbox, R.string.web_dropbox),
		new IconEntry( "@drawable/web_drupal", R.drawable.web_drupal, R.string.web_drupal),
		new IconEntry( "@drawable/web_dzone", R.drawable.web_dzone, R.string.web_dzone),
		new IconEntry( "@drawable/web_ebay", R.drawable.web_ebay, R.string.web_ebay),
		new IconEntry( "@drawable/web_ember", R.drawable.web_ember, R.string.web_ember),
		new IconEntry( "@drawable/web_evernote", R.drawable.web_evernote, R.string.web_evernote),
		new IconEntry( "@drawable/web_facebook", R.drawable.web_facebook, R.string.web_facebook),
		new IconEntry( "@drawable/web_feedburner", R.drawable.web_feedburner, R.string.web_feedburner),
		new IconEntry( "@drawable/web_flickr", R.drawable.web_flickr, R.string.web_flickr),
		new IconEntry( "@drawable/web_formspring", R.drawable.web_formspring, R.string.web_formspring),
		new IconEntry( "@drawable/web_forrst", R.drawable.web_forrst, R.string.web_forrst),
		new IconEntry( "@drawable/web_foursquare", R.drawable.web_foursquare, R.string.web_foursquare),
		new IconEntry( "@drawable/web_friendfeed", R.drawable.web_friendfeed, R.string.web_friendfeed),
		new IconEntry( "@drawable/web_friendster", R.drawable.web_friendster, R.string.web_friendster),
		new IconEntry( "@drawable/web_gdgt", R.drawable.web_gdgt, R.string.web_gdgt),
		new IconEntry( "@drawable/web_github", R.drawable.web_github, R.string.web_github),
		new IconEntry( "@drawable/web_gmail", R.drawable.web_gmail, R.string.web_gmail),
		new IconEntry( "@drawable/web_google", R.drawable.web_google, R.string.web_google),
		new IconEntry( "@drawable/web_google_plus", R.drawable.web_google_plus, R.string.web_google_plus),
		new IconEntry( "@drawable/web_gowalla", R.drawable.web_gowalla, R.string.web_gowalla),
		new IconEntry( "@drawable/web_grooveshark", R.drawable.web_grooveshark, R.string.web_grooveshark),
		new IconEntry( "@drawable/web_gtalk", R.drawable.web_gtalk, R.string.web_gtalk),
		new IconEntry( "@drawable/web_hi5", R.drawable.web_hi5, R.string.web_hi5),
		new IconEntry( "@drawable/web_hyves", R.drawable.web_hyves, R.string.web_hyves),
		new IconEntry( "@drawable/web_icq", R.drawable.web_icq, R.string.web_icq),
		new IconEntry( "@drawable/web_instagram", R.drawable.web_instagram, R.string.web_instagram),
		new IconEntry( "@drawable/web_joomla", R.drawable.web_joomla, R.string.web_joomla),
		new IconEntry( "@drawable/web_lastfm", R.drawable.web_lastfm, R.string.web_lastfm),
		new IconEntry( "@drawable/web_line", R.drawable.web_line, R.string.web_line),
		new IconEntry( "@drawable/web_linkedin", R.drawable.web_linkedin, R.string.web_linkedin),
		new IconEntry( "@drawable/web_live", R.drawable.web_live, R.string.web_live),
		new IconEntry( "@drawable/web_meetme", R.drawable.web_meetme, R.string.web_meetme),
		new IconEntry( "@drawable/web_meetup", R.drawable.web_meetup, R.string.web_meetup),
		new IconEntry( "@drawable/web_metacafe", R.drawable.web_metacafe, R.string.web_metacafe),
		new IconEntry( "@drawable/web_microsoft", R.drawable.web_microsoft, R.string.web_microsoft),
		new IconEntry( "@drawable/web_misterwong", R.drawable.web_misterwong, R.string.web_misterwong),
		new IconEntry( "@drawable/web_mixx", R.drawable.web_mixx, R.string.web_mixx),
		new IconEntry( "@drawable/web_mozilla", R.drawable.web_mozilla, R.string.web_mozilla),
		new IconEntry( "@drawable/web_myspace", R.drawable.web_myspace, R.string.web_myspace),
		new IconEntry( "@drawable/web_newsvine", R.drawable.web_newsvine, R.string.web_newsvine),
		new IconEntry( "@drawable/web_ning", R.drawable.web_ning, R.string.web_ning),
		new IconEntry( "@drawable/web_openid", R.drawable.web_openid, R.string.web_openid),
		new IconEntry( "@drawable/web_pandora", R.drawable.web_pandora, R.string.web_pandora),
		new IconEntry( "@drawable/web_path", R.drawable.web_path, R.string.web_path),
		new IconEntry( "@drawable/web_paypal", R.drawable.web_paypal, R.string.web_paypal),
		new IconEntry( "@drawable/web_picasa", R.drawable.web_picasa, R.string.web_picasa),
		new IconEntry( "@drawable/web_pinterest", R.drawable.web_pinterest, R.string.web_pinterest),
		new IconEntry( "@drawable/web_plurk", R.drawable.web_plurk, R.string.web_plurk),
		new IconEntry( "@drawable/web_podcast", R.drawable.web_podcast, R.string.web_podcast),
		new IconEntry( "@drawable/web_qq", R.drawable.web_qq, R.string.web_qq),
		new IconEntry( "@drawable/web_readernaut", R.drawable.web_readernaut, R.string.web_readernaut),
		new IconEntry( "@drawable/web_reddit", R.drawable.web_reddit, R.string.web_reddit),
		new IconEntry( "@drawable/web_rss", R.drawable.web_rss, R.string.web_rss),
		new IconEntry( "@drawable/web_scribd", R.drawable.web_scribd, R.string.web_scribd),
		new IconEntry( "@drawable/web_sharethis", R.drawable.web_sharethis, R.string.web_sharethis),
		new IconEntry( "@drawable/web_sina", R.drawable.web_sina, R.string.web_sina),
		new IconEntry( "@drawable/web_skype", R.drawable.web_skype, R.string.web_skype),
		new IconEntry( "@drawable/web_slashdot", R.drawable.web_slashdot, R.string.web_slashdot),
		new IconEntry( "@drawable/web_smugmug", R.drawable.web_smugmug, R.string.web_smugmug),
		new IconEntry( "@drawable/web_soundcloud", R.drawable.web_soundcloud, R.string.web_soundcloud),
		new IconEntry( "@drawable/web_spotify", R.drawable.web_spotify, R.string.web_spotify),
		new IconEntry( "@drawable/web_squarespace", R.drawable.web_squarespace, R.string.web_squarespace),
		new IconEntry( "@drawable/web_squidoo", R.drawable.web_squidoo, R.string.web_squidoo),
		new IconEntry( "@drawable/web_steam", R.drawable.web_steam, R.string.web_steam),
		new IconEntry( "@drawable/web_stumbleupon", R.drawable.web_stumbleupon, R.string.web_stumbleupon),
		new IconEntry( "@drawable/web_technorati", R.drawable.web_technorati, R.string.web_technorati),
		new IconEntry( "@drawable/web_tripadvisor", R.drawable.web_tripadvisor, R.string.web_tripadvisor),
		new IconEntry( "@drawable/web_tudou", R.drawable.web_tudou, R.string.web_tudou),
		new IconEntry( "@drawable/web_tuenti", R.drawable.web_tuenti, R.string.web_tuenti),
		new IconEntry( "@drawable/web_tumblr", R.drawable.web_tumblr, R.string.web_tumblr),
		new IconEntry( "@drawable/web_twitter", R.drawable.web_twitter, R.string.web_twitter),
		new IconEntry( "@drawable/web_twitter_1", R.drawable.web_twitter_1, R.string.web_twitter_1),
		new IconEntry( "@drawable/web_viddler", R.drawable.web_viddler, R.string.web_viddler),
		new IconEntry( "@drawable/web_vimeo", R.drawable.web_vimeo, R.string.web_vimeo),
		new IconEntry( "@drawable/web_vine", R.drawable.web_vine, R.string.web_vine),
		new IconEntry( "@drawable/web_vk", R.drawable.web_vk, R.string.web_vk),
		new IconEntry( "@drawable/web_virb", R.drawable.web_virb, R.string.web_virb),
		new IconEntry( "@drawable/web_wechat", R.drawable.web_wechat, R.string.web_wechat),
		new IconEntry( "@drawable/web_weibo", R.drawable.web_weibo, R.string.web_weibo),
		new IconEntry( "@drawable/web_whatsapp", R.drawable.web_whatsapp, R.string.web_whatsapp),
		new IconEntry( "@drawable/web_wordpress", R.drawable.web_wordpress, R.string.web_wordpress),
		new IconEntry( "@drawable/web_xbox", R.drawable.web_xbox, R.string.web_xbox),
		new IconEntry( "@drawable/web_xing", R.drawable.web_xing, R.string.web_xing),
		new IconEntry( "@drawable/web_yahoo", R.drawable.web_yahoo, R.string.web_yahoo),
		new IconEntry( "@drawable/web_yahoo_buzz", R.drawable.web_yahoo_buzz, R.string.web_yahoo_buzz),
		new IconEntry( "@drawable/web_yelp", R.drawable.web_yelp, R.string.web_yelp),
		new IconEntry( "@drawable/web_ymessenger", R.drawable.web_ymessenger, R.string.web_ymessenger),
		new IconEntry( "@drawable/web_youku", R.drawable.web_youku, R.string.web_youku),
		new IconEntry( "@drawable/web_youtube", R.drawable.web_youtube, R.string.web_youtube),
		new IconEntry( "@drawable/web_zootool", R.drawable.web_zootool, R.string.web_zootool),
	};

	public static final IconEntry[] cardIcons = {
		new IconEntry( "@drawable/card_general", R.drawable.card_general, R.string.card_general),
		new IconEntry( "@drawable/card_general_1", R.drawable.card_general_1, R.string.card_general_1),
		new IconEntry( "@drawable/card_generic_bank", R.drawable.card_generic_bank, R.string.card_generic_bank),
		new IconEntry( "@drawable/card_generic_credit", R.drawable.card_credit, R.string.card_generic_credit),
		new IconEntry( "@drawable/card_alipay", R.drawable.card_alipay, R.string.card_alipay),
		new IconEntry( "@drawable/card_amex", R.drawable.card_amex, R.string.card_amex),
		new IconEntry( "@drawable/card_china_union_pay", R.drawable.card_china_union_pay, R.string.card_china_union_pay),
		new IconEntry( "@drawable/card_citibank", R.drawable.card_citibank, R.string.card_citibank),
		new IconEntry( "@drawable/card_cirrus", R.drawable.card_cirrus, R.string.card_cirrus),
		new IconEntry( "@drawable/card_delta", R.drawable.card_delta, R.string.card_delta),
		new IconEntry( "@drawable/card_direct_debit", R.drawable.card_direct_debit, R.string.card_direct_debit),
		new IconEntry( "@drawable/card_discover", R.drawable.card_discover, R.string.card_discover),
		new IconEntry( "@drawable/card_gift_black", R.drawable.card_gift_black, R.string.card_gift_black),
		new IconEntry( "@drawable/card_gift_white", R.drawable.card_gift_white, R.string.card_gift_white),
		new IconEntry( "@drawable/card_jcb", R.drawable.card_jcb, R.string.card_jcb),
		new IconEntry( "@drawable/card_mastercard", R.drawable.card_mastercard, R.string.card_mastercard),
		new IconEntry( "@drawable/card_maestro", R.drawable.card_maestro, R.string.card_maestro),
		new IconEntry( "@drawable/card_payoneer", R.drawable.card_payoneer, R.string.card_payoneer),
		new IconEntry( "@drawable/card_paypal", R.drawable.card_paypal, R.string.card_paypal),
		new IconEntry( "@drawable/card_realex", R.drawable.card_realex, R.string.card_realex),
		new IconEntry( "@drawable/card_solo", R.drawable.card_solo, R.string.card_solo),
		new IconEntry( "@drawable/card_truste", R.drawable.card_truste, R.string.card_truste),
		new IconEntry( "@drawable/card_ukash", R.drawable.card_ukash, R.string.card_ukash),
		new IconEntry( "@drawable/card_switch", R.drawable.card_switch, R.string.card_switch),
		new IconEntry( "@drawable/card_verifone", R.drawable.card_verifone, R.string.card_verifone),
		new IconEntry( "@drawable/card_verisign", R.drawable.card_verisign, R.string.card_verisign),
		new IconEntry( "@drawable/card_visa", R.drawable.card_visa, R.string.card_visa),
		new IconEntry( "@drawable/card_webmoney", R.drawable.card_webmoney, R.string.card_webmoney),
		new IconEntry( "@drawable/card_western_union", R.drawable.card_western_union, R.string.card_western_union),
		new IconEntry( "@drawable/card_yandex", R.drawable.card_yandex, R.string.card_yandex),
		new IconEntry( "@drawable/card_2co", R.drawable.card_2co, R.string.card_2co),
	};

	public static final IconEntry[] miscIcons = {
		new IconEntry( "@drawable/ic_item_icon", R.drawable.misc_default, R.string.ic_passoword_default),
		new IconEntry( "@drawable/misc_ambulance", R.drawable.misc_ambulance, R.string.misc_ambulance),
		new IconEntry( "@drawable/misc_ball", R.drawable.misc_ball, R.string.misc_ball),
		new IconEntry( "@drawable/misc_bank", R.drawable.misc_bank, R.string.misc_bank),
		new IconEntry( "@drawable/misc_chart", R.drawable.misc_chart, R.string.misc_chart),
		new IconEntry( "@drawable/misc_chat", R.drawable.misc_chat, R.string.misc_chat),
		new IconEntry( "@drawable/misc_cloud_storage", R.drawable.misc_cloud_storage, R.string.misc_cloud_storage),
		new IconEntry( "@drawable/misc_computer", R.drawable.misc_computer, R.string.misc_computer),
		new IconEntry( "@drawable/misc_currency", R.drawable.misc_currency, R.string.misc_currency),
		new IconEntry( "@drawable/misc_dentistry", R.drawable.misc_dentistry, R.string.misc_dentist),
		new IconEntry( "@drawable/misc_email", R.drawable.misc_email, R.string.misc_email),
		new IconEntry( "@drawable/misc_email_2", R.drawable.misc_email_2, R.string.misc_email_2),
		new IconEntry( "@drawable/misc_email_3", R.drawable.misc_email_3, R.string.misc_email_3),
		new IconEntry( "@drawable/misc_email_4", R.drawable.misc_email_4, R.string.misc_email_4),
		new IconEntry( "@drawable/misc_favorite", R.drawable.misc_favorite, R.string.misc_favorite),
		new IconEntry( "@drawable/misc_favorite_2", R.drawable.misc_favorite_2, R.string.misc_favorite_2),
		new IconEntry( "@drawable/misc_fuel", R.drawable.misc_fuel, R.string.misc_fuel),
		new IconEntry( "@drawable/misc_game_card", R.drawable.misc_game_card, R.string.misc_game_card),
		new IconEntry( "@drawable/misc_gaming", R.drawable.misc_gaming, R.string.misc_gaming),
		new IconEntry( "@drawable/misc_house", R.drawable.misc_house, R.string.misc_house),
		new IconEntry( "@drawable/misc_lock", R.drawable.misc_lock, R.string.misc_lock),
		new IconEntry( "@drawable/misc_medical", R.drawable.misc_medical, R.string.misc_medical),
		new IconEntry( "@drawable/misc_music", R.drawable.misc_music, R.string.misc_music),
		new IconEntry( "@drawable/misc_red_cross", R.drawable.misc_red_cross, R.string.misc_red_cross),
		new IconEntry( "@drawable/misc_mobile", R.drawable.misc_mobile, R.string.misc_mobile),
		new IconEntry( "@drawable/misc_network", R.drawable.misc_network, R.string.misc_network),
		new IconEntry( "@drawable/misc_phone", R.drawable.misc_phone , R.string.misc_phone),
		new IconEntry( "@drawable/misc_school", R.drawable.misc_school, R.string.misc_school),
		new IconEntry( "@drawable/misc_shopping_cart", R.drawable.misc_shopping_cart, R.string.misc_shopping_cart),
		new IconEntry( "@drawable/misc_stock", R.drawable.misc_stock, R.string.stock),
		new IconEntry( "@drawable/tag", R.drawable.misc_tag, R.string.tag),
		new IconEntry( "@drawable/misc_tax", R.drawable.misc_tax, R.string.misc_tax),
		new IconEntry( "@drawable/misc_tv", R.drawable.misc_tv, R.string.misc_tv),
		new IconEntry( "@drawable/misc_wireless", R.drawable.misc_wireless, R.string.misc_wireless),
		new IconEntry( "@drawable/misc_wireless_2", R.drawable.misc_wireless_2, R.string.misc_wireless_2),
	};

	/**
	 * Must stay after the three arrays, together with the static block below. Static initializers
	 * run in textual order, so if the map and block were moved above the arrays, the loops would
	 * see null arrays and throw NullPointerException during class initialization. That would
	 * surface as ExceptionInInitializerError and then NoClassDefFoundError on later use.
	 */
	private static final HashMap<String, IconEntry> byKey = new HashMap<String, IconEntry>();
	static {
	    // The arrays are copied in the order web, card, misc, and HashMap.put replaces any
	    // existing mapping. If two entries ever shared a key, findByKey would return the one from
	    // the later array, or the one later in the same array. With distinct keys, each entry gets
	    // its own slot. Only keys are indexed; there is no lookup by drawable id or string id.
	    for(IconEntry entry: webIcons) {
	    	byKey.put(entry.getKey(), entry);
	    }
	    // Card entries are added after all web entries; this order matters only if a card key
	    // equals a web key.
	    for(IconEntry entry: cardIcons) {
	    	byKey.put(entry.getKey(), entry);
	    }
	    // Misc entries go in last, so on a duplicate key they would override both web and card
	    // entries.
	    for(IconEntry entry: miscIcons) {
	    	byKey.put(entry.getKey(), entry);
	    }
	}
	
	public static IconEntry findByKey(String key) {
		// The first call to this method triggers class initialization. That builds every entry and
		// the whole map before the lookup runs, so even a lookup that misses pays for constructing
		// all entries once.
		return byKey.get(key);
	}
	
}
