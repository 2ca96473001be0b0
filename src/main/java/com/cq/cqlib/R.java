package com.cq.cqlib;

public final class R {
    public static final class dimen {
        public static final int pay_result_10_0 = 2131099667;
        public static final int pay_result_12_0 = 2131099666;
        public static final int pay_result_14_0 = 2131099665;
        public static final int pay_result_15 = 2131099658;
        public static final int pay_result_160 = 2131099650;
        public static final int pay_result_18_0 = 2131099664;
        public static final int pay_result_2 = 2131099659;
        public static final int pay_result_20 = 2131099651;
        public static final int pay_result_200 = 2131099657;
        public static final int pay_result_20_0 = 2131099663;
        public static final int pay_result_22_0 = 2131099662;
        public static final int pay_result_24_0 = 2131099661;
        public static final int pay_result_264 = 2131099654;
        public static final int pay_result_3 = 2131099655;
        public static final int pay_result_31 = 2131099656;
        public static final int pay_result_417 = 2131099653;
        public static final int pay_result_5 = 2131099660;
        public static final int pay_result_60 = 2131099652;
        public static final int pay_result_80 = 2131099649;
        public static final int pay_result_8_0 = 2131099668;
        public static final int pay_result_90 = 2131099648;
    }

    public static final class drawable {
        public static final int button_bg = 2130837544;
        public static final int third_pay_result_bg = 2130837741;
    }

    public static final class id {
        public static final int btn_sure = 2131427360;
    }

    public static final class layout {
        public static final int activity_third_pay_result = 2130903053;
    }

    public static final class raw {
        public static final int button = 2131034112;
    }
}
