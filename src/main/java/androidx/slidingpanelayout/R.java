package androidx.slidingpanelayout;

public final class R {

  private R() {
  }

  public static final class styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;

    private styleable() {
    }

    static {
      ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968670, 2130969173};
      FontFamily = new int[]{2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075};
      FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969067, 2130969076, 2130969077, 2130969078, 2130969731};
      GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      GradientColorItem = new int[]{16843173, 16844052};
    }
  }

  public static final class drawable {
    private drawable() {
    }
  }

  public static final class dimen {
    private dimen() {
    }
  }

  public static final class color {
    private color() {
    }
  }

  public static final class layout {
    private layout() {
    }
  }

  public static final class string {
    private string() {
    }
  }

  public static final class style {
    private style() {
    }
  }

  public static final class id {
    private id() {
    }
  }

  public static final class integer {
    private integer() {
    }
  }

  public static final class attr {
    private attr() {
    }
  }
}
