package com.renvirex.starrows;

public final class R {
	private R()
	{
		
	}
	
	public static final class drawable {
        public static final int ic_launcher = 2130771969;
        public static final int ic_launcher_background = 2130771970;
        public static final int ic_launcher_foreground = 2130771971;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int main = 2130837504;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_foreground = 2130903041;
        public static final int ic_launcher_round = 2130903042;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2130968576;

        private string() {
        }
    }

    public static final class style {
        public static final int GdxTheme = 2131034112;

        private style() {
        }
    }
}
