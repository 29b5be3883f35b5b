package com.test.packagename;

public final class R {
    private R(){}
    public static final class dimen{
        public static final int page_loading_textview_textsize=0x7f05006f;
        private dimen(){}
    }
    public static final class drawable{
        public static final int dialog_full_holo_light=0x7f060068;
        public static final int progressbar_middle=0x7f060078;
        public static final int rounded_corners=0x7f06007a;
        public static final int tw_widget_progressbar_effect_holo_light=0x7f06007d;
        public static final int tw_widget_progressbar_holo_light=0x7f06007e;
        private drawable(){}
    }
    public static final class id{
        public static final int body=0x7f070026;
        public static final int message=0x7f07005d;
        public static final int modal_overlay_container=0x7f07005f;
        private id(){}
    }
    public static final class layout{
        public static final int modal_overlay_container=0x7f09001f;
        public static final int progress_dialog=0x7f09002f;
        private layout(){}
    }
    public static final class string{
        public static final int IDS_SAPPS_BODY_WAITING_ING=0x7f0b0000;
        public static final int IDS_SAPPS_HEADER_ITEM_PURCHASED=0x7f0b0001;
        public static final int IDS_SAPPS_POP_ALREADY_PURCHASED=0x7f0b0002;
        public static final int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE=0x7f0b0003;
        public static final int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE=0x7f0b0004;
        public static final int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED=0x7f0b0005;
        public static final int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q=0x7f0b0006;
        public static final int IDS_SAPPS_POP_NETWORK_UNAVAILABLE=0x7f0b0007;
        public static final int IDS_SAPPS_POP_PAYMENT_CANCELLED=0x7f0b0008;
        public static final int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE=0x7f0b0009;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE=0x7f0b000a;
        public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED=0x7f0b000b;
        public static final int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q=0x7f0b000c;
        public static final int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED=0x7f0b000d;
        public static final int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG=0x7f0b000e;
        public static final int dlg_msg_payment_success=0x7f0b004a;
        private string(){}
    }
    public static final class style{
        public static final int AppBaseTheme=0x7f0c0005;
        public static final int AppTheme=0x7f0c0006;
        public static final int IapProgressBar=0x7f0c00a8;
        public static final int Theme_Empty=0x7f0c011a;
        private style(){}
    }
}
