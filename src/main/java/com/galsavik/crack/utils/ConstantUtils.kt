/*
 * Gathers shared fixed values in one place: event names, in-app link URIs, web addresses, product
 * IDs, notification IDs, alarm and result keys, a channel ID and server base URLs. Every value but
 * region is a compile-time constant, so each use is copied in where it is read. None of it changes
 * at run time, so no call order matters.
 */
package com.galsavik.crack.utils

import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions

/**
 * The interface declares no members, so nothing needs to implement it; code reads the values as
 * ConstantUtils.NAME through the companion object.
 */
interface  ConstantUtils{
    companion object{
        /**
         * The eight event names all differ; a new one must not reuse an existing string, or the
         * two events could not be told apart.
         */
        const val WRONG_ANS_EVENT="wrong_answer_event"
        const val DRUG_STORE_EVENT="drug_store_event"
        const val FREE_REWARD_EVENT="free_reward_event"
        const val CHOOSE_GAME_EVENT="choose_game_event"
        const val STATS_EVENT="stats_event"
        const val LEADERBOARD_EVENT="leaderboard_event"
        const val NOTIFICATION_EVENT="notification_event"
        const val DASHBOARD_EVENT="dashboard_event"
        /**
         * These eight URIs share one custom scheme and host and differ only in the last path
         * segment.
         */
        const val FREE_REWARDS= "pharmacy://com.galsavik.crack.com/FreeRewards"
        const val ACCURACY_STATISTICS = "pharmacy://com.galsavik.crack.com/AccuracyStatistics"
        const val LEADERBOARD ="pharmacy://com.galsavik.crack.com/Leaderboard"
        const val DAILY_BONUS= "pharmacy://com.galsavik.crack.com/DailyBonus"
        const val DRUG_IQ_MAP= "pharmacy://com.galsavik.crack.com/DrugIqMap"
        const val DRUG_STORE= "pharmacy://com.galsavik.crack.com/DrugStore"
        const val SHARE_SCREEN = "pharmacy://com.galsavik.crack.com/ShareScreen"
        const val SUBMIT_YOUR_OWN_QUESTION = "pharmacy://com.galsavik.crack.com/SubmitYourOwnQuestion"
        /**
         * WEBSITE_SHOP_PAGE and VIEW_MERCHANDISE hold the same address as separate constants, so
         * changing one leaves the other as it was.
         */
        const val WEBSITE_SHOP_PAGE = "https://rxquiz.example/shop-products/"
        const val DAILY_BUNDLE = "daily_bundle"
        const val APP_LINK = " https://play.google.com/store/apps/details?id=com.galsavik.crack"
        const val TERMS_CONDITIONS="https://rxquiz.example/terms-of-service/"
        const val PRIVACY_POLICY = "https://rxquiz.example/privacy-policy/"
        const val VIEW_MERCHANDISE ="https://rxquiz.example/shop-products/"
        const val NOTIFICATION_ID_CONSOLE_NOTI =6
        /**
         * Product IDs form three families of ten (pack, mega bundle, bundle); the first of each
         * has no number, so the second ends in _2 and the last in _10.
         */
        const val PILL_PACK="com.pharma.pill_pack"
        const val PILL_PACK_2="com.pharma.pill_pack_2"
        const val PILL_PACK_3="com.pharma.pill_pack_3"
        const val PILL_PACK_4="com.pharma.pill_pack_4"
        const val PILL_PACK_5="com.pharma.pill_pack_5"
        const val PILL_PACK_6="com.pharma.pill_pack_6"
        const val PILL_PACK_7="com.pharma.pill_pack_7"
        const val PILL_PACK_8="com.pharma.pill_pack_8"
        const val PILL_PACK_9="com.pharma.pill_pack_9"
        const val PILL_PACK_10="com.pharma.pill_pack_10"
        const val PILL_MEGA_BUNDLE = "com.pharma.pill_mega_bundle"
        const val PILL_MEGA_BUNDLE_2= "com.pharma.pill_mega_bundle_2"
        const val PILL_MEGA_BUNDLE_3 = "com.pharma.pill_mega_bundle_3"
        const val PILL_MEGA_BUNDLE_4= "com.pharma.pill_mega_bundle_4"
        const val PILL_MEGA_BUNDLE_5 = "com.pharma.pill_mega_bundle_5"
        const val PILL_MEGA_BUNDLE_6= "com.pharma.pill_mega_bundle_6"
        const val PILL_MEGA_BUNDLE_7 = "com.pharma.pill_mega_bundle_7"
        const val PILL_MEGA_BUNDLE_8= "com.pharma.pill_mega_bundle_8"
        const val PILL_MEGA_BUNDLE_9 = "com.pharma.pill_mega_bundle_9"
        const val PILL_MEGA_BUNDLE_10 = "com.pharma.pill_mega_bundle_10"
        const val PILL_BUNDLE = "com.pharma.pill_bundle"
        const val PILL_BUNDLE_2 =  "com.pharma.pill_bundle_2"
        const val PILL_BUNDLE_3 =  "com.pharma.pill_bundle_3"
        const val PILL_BUNDLE_4 =  "com.pharma.pill_bundle_4"
        const val PILL_BUNDLE_5 = "com.pharma.pill_bundle_5"
        const val PILL_BUNDLE_6 =  "com.pharma.pill_bundle_6"
        const val PILL_BUNDLE_7 =  "com.pharma.pill_bundle_7"
        const val PILL_BUNDLE_8 = "com.pharma.pill_bundle_8"
        const val PILL_BUNDLE_9 =  "com.pharma.pill_bundle_9"
        const val PILL_BUNDLE_10 = "com.pharma.pill_bundle_10"
        const val PRO_VERSION ="com.pharma.pro_version"
        const val DAILY_PACK = "pharma_daily_pack"
        /**
         * Unlike the families above, this pair numbers its second ID _1.
         */
        const val PRO_DAILY_BUNDLE = "com.pharma.pro_daily_bundle"
        const val PRO_DAILY_BUNDLE_1 = "com.pharma.pro_daily_bundle_1"

        const val RESULT_HOUR = "hour"
        const val RESULT_MINUTE = "minute"
        /**
         * Notification IDs 1 through 6 all differ; keep a new one distinct, since posting with an
         * ID already on screen replaces that notification.
         */
        const val NOTIFICATION_ID_ONLINE= 1
        const val NOTIFICATION_ID_W= 2
        const val NOTIFICATION_ID_L = 3
        const val  NOTIFICATION_ID_CQ = 4
        const val NOTIFICATION_ID_QL= 5

        const val WEEKDAYS_ALARM = "weekdays_alarm"
        const val WEEKENDS_ALARM = "weekends_alarm"
        const val CHANNEL_ID = "com.galsavik.crack.messaging"
        const val DAILY_ALARM = "daily_alarm"

        const val TIME_PICKER_RESULT = "time_picker_result"
        /**
         * Region is neither a primitive nor a String, so it cannot be const; it is built once when
         * the companion initializes, which reading only inlined const values never triggers.
         */
        val region : Region =Region.getRegion(Regions.US_EAST_2)
        const val BASE_URL="https://api.rxquiz.example:5001/rxquiz/app/v1/"
        const val BASE_URL_PLAY_FAB_API="https://YOUR_PLAYFAB_TITLE_ID.playfabapi.com/Client/"


    }
}
