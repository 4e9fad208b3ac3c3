/*
 * Holds fixed tables of attribute ids as public static int arrays, grouped by name, for passing to
 * Theme.obtainStyledAttributes, as CircleProgressBar does with attrsCircleProgressBar. The
 * position of an id inside its array is the index a caller uses on the returned TypedArray, so
 * each array is both a lookup list and an index map. Every non-empty array is in ascending numeric
 * order, which obtainStyledAttributes requires of its attrs argument. The same id often recurs in
 * several arrays at different positions. The class is abstract and has only static members, so
 * callers use it without an instance.
 */
package app.attrs;

/**
 * Styleable attribute id arrays.
 */
public abstract class AttrIds {

    /**
     * Twenty-nine ids, so a TypedArray built from this array is read with indices 0, for
     * 2130903093, through 28, for 2130903394. Inserting an id anywhere but the end shifts every
     * later index, and any hard-coded index that reads from this array would have to move with it;
     * appending out of order would break the ascending order instead.
     */
    public final static int attrsMain[] = new int[]{
            2130903093,
            2130903094,
            2130903095,
            2130903139,
            2130903140,
            2130903141,
            2130903142,
            2130903143,
            2130903144,
            2130903147,
            2130903160,
            2130903164,
            2130903183,
            2130903208,
            2130903209,
            2130903210,
            2130903211,
            2130903212,
            2130903220,
            2130903223,
            2130903244,
            2130903269,
            2130903281,
            2130903285,
            2130903286,
            2130903321,
            2130903324,
            2130903385,
            2130903394
    };

    /**
     * One-entry arrays such as this one give a TypedArray of length one, so 0 is the only position
     * a caller can read.
     */
    public final static int attrsBackground[] = new int[]{
            16842931
    };

    public final static int attrsEnabled[] = new int[]{
            16843071
    };

    /**
     * Zero-length array with nothing to read from a TypedArray built on it; attrsEmptyOther has
     * the same empty contents.
     */
    public final static int attrsEmpty[] = new int[]{};

    /**
     * Every id here except 2130903121 also appears in attrsMain, but at other positions:
     * 2130903208 is index 3 here and index 13 in attrsMain.
     */
    public final static int attrsHolder[] = new int[]{
            2130903093,
            2130903094,
            2130903121,
            2130903208,
            2130903324,
            2130903394
    };

    public final static int attrsPair[] = new int[]{
            2130903187,
            2130903221
    };

    /**
     * Because the array is sorted, the one smaller id takes index 0 and the larger ids follow from
     * index 1; most mixed arrays below split the same way.
     */
    public final static int attrsText[] = new int[]{
            16842994,
            2130903107,
            2130903108,
            2130903233,
            2130903234,
            2130903266,
            2130903309,
            2130903310
    };

    /**
     * attrsAction holds exactly these six ids in the same order, so an index used on one array
     * reads the same attribute from the other.
     */
    public final static int attrsBorder[] = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    /**
     * 16843161, index 1 here, is index 0 in attrsRange and the only entry of attrsInput.
     */
    public final static int attrsFrame[] = new int[]{
            16842960,
            16843161
    };

    public final static int attrsRange[] = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
    };

    public final static int attrsEmptyOther[] = new int[]{};

    public final static int attrsLabel[] = new int[]{
            16843033,
            2130903316,
            2130903383,
            2130903384
    };

    public final static int attrsIcon[] = new int[]{
            16843074,
            2130903380,
            2130903381,
            2130903382
    };

    public final static int attrsPadding[] = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * 2130903204 sits at index 17 here, at index 7 in attrsTextMode and at index 13 in
     * attrsProgressBar, so code reading it must use the index from the array it actually passed,
     * not one shared constant.
     */
    public final static int attrsLayout[] = new int[]{
            16842804,
            2130903088,
            2130903089,
            2130903090,
            2130903091,
            2130903092,
            2130903168,
            2130903169,
            2130903170,
            2130903171,
            2130903173,
            2130903174,
            2130903175,
            2130903176,
            2130903186,
            2130903193,
            2130903195,
            2130903204,
            2130903225,
            2130903228,
            2130903363,
            2130903374
    };

    /**
     * The largest table; its ids rise with gaps, so index and id do not move in step: index 2 is
     * 2130903040 and index 14 is 2130903052, but index 15 is 2130903054 because 2130903053 is
     * absent.
     */
    public final static int attrsLarge[] = new int[]{
            16842839,
            16842926,
            2130903040,
            2130903041,
            2130903042,
            2130903043,
            2130903044,
            2130903045,
            2130903046,
            2130903047,
            2130903048,
            2130903049,
            2130903050,
            2130903051,
            2130903052,
            2130903054,
            2130903055,
            2130903056,
            2130903057,
            2130903058,
            2130903059,
            2130903060,
            2130903061,
            2130903062,
            2130903063,
            2130903064,
            2130903065,
            2130903066,
            2130903067,
            2130903068,
            2130903069,
            2130903070,
            2130903071,
            2130903072,
            2130903075,
            2130903076,
            2130903077,
            2130903078,
            2130903079,
            2130903087,
            2130903099,
            2130903100,
            2130903101,
            2130903102,
            2130903103,
            2130903104,
            2130903110,
            2130903111,
            2130903117,
            2130903118,
            2130903126,
            2130903127,
            2130903128,
            2130903129,
            2130903130,
            2130903131,
            2130903132,
            2130903133,
            2130903134,
            2130903136,
            2130903145,
            2130903157,
            2130903158,
            2130903159,
            2130903165,
            2130903167,
            2130903178,
            2130903179,
            2130903180,
            2130903181,
            2130903182,
            2130903210,
            2130903218,
            2130903229,
            2130903230,
            2130903231,
            2130903232,
            2130903235,
            2130903236,
            2130903237,
            2130903238,
            2130903239,
            2130903240,
            2130903241,
            2130903242,
            2130903243,
            2130903277,
            2130903278,
            2130903279,
            2130903280,
            2130903282,
            2130903292,
            2130903293,
            2130903294,
            2130903295,
            2130903301,
            2130903302,
            2130903303,
            2130903304,
            2130903313,
            2130903314,
            2130903329,
            2130903364,
            2130903365,
            2130903366,
            2130903367,
            2130903368,
            2130903369,
            2130903370,
            2130903371,
            2130903372,
            2130903373,
            2130903395,
            2130903396,
            2130903397,
            2130903398,
            2130903404,
            2130903406,
            2130903407,
            2130903408,
            2130903409,
            2130903410,
            2130903411,
            2130903412,
            2130903413,
            2130903414,
            2130903415
    };

    public final static int attrsSurface[] = new int[]{
            16842927,
            2130903085,
            2130903086,
            2130903219
    };

    public final static int attrsSpacing[] = new int[]{
            2130903332,
            2130903334,
            2130903344,
            2130903345,
            2130903356,
            2130903357,
            2130903360
    };

    public final static int attrsSingle[] = new int[]{
            2130903080
    };

    public final static int attrsPress[] = new int[]{
            2130903291,
            2130903305
    };

    public final static int attrsFlag[] = new int[]{
            16843016,
            2130903114,
            2130903115,
            2130903116
    };

    /**
     * CircleProgressBar reads positions 0, 1 and 2 of these five ids as maxProgress, startOffset
     * and progress, and does not read positions 3 and 4. Reordering this array would change which
     * value each of those reads receives.
     */
    public final static int attrsCircleProgressBar[] = new int[]{
            2130903246,
            2130903250,
            2130903284,
            2130903287,
            2130903288
    };

    public final static int attrsLimit[] = new int[]{
            16843173,
            16843551,
            16844359,
            2130903081,
            2130903224
    };

    public final static int attrsCount[] = new int[]{
            16843015,
            2130903105,
            2130903112,
            2130903113
    };

    public final static int attrsTint[] = new int[]{
            2130903083,
            2130903084,
            2130903098,
            2130903125,
            2130903172,
            2130903206,
            2130903312,
            2130903376
    };

    public final static int attrsStroke[] = new int[]{
            2130903184,
            2130903185
    };

    public final static int attrsScroll[] = new int[]{
            2130903196,
            2130903197,
            2130903198,
            2130903199,
            2130903200,
            2130903201,
            2130903202
    };

    public final static int attrsTextMode[] = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903194,
            2130903203,
            2130903204,
            2130903205,
            2130903403
    };

    /**
     * attrsPlainList is this array without 16842960, so 16842961 is index 2 here but index 1
     * there.
     */
    public final static int attrsAlphaList[] = new int[]{
            16842755,
            16842960,
            16842961
    };

    public final static int attrsPlainList[] = new int[]{
            16842755,
            16842961
    };

    public final static int attrsStateList[] = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    public final static int attrsGradient[] = new int[]{
            16843173,
            16844052
    };

    public final static int attrsOffset[] = new int[]{
            16842927,
            16843639
    };

    public final static int attrsOverlay[] = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130903164,
            2130903166,
            2130903248,
            2130903307
    };

    public final static int attrsTab[] = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
    };

    public final static int attrsGrid[] = new int[]{
            16843436,
            16843437
    };

    public final static int attrsSwitch[] = new int[]{
            2130903119,
            2130903216,
            2130903217
    };

    /**
     * attrsSeekBar holds five of these six ids but not 16843232, and at other positions, so
     * indices written for this array cannot be reused on it.
     */
    public final static int attrsCheck[] = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    public final static int attrsSeekBar[] = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130903053,
            2130903073,
            2130903074,
            2130903082,
            2130903138,
            2130903213,
            2130903214,
            2130903271,
            2130903306,
            2130903399
    };

    public final static int attrsRadio[] = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130903283,
            2130903319
    };

    public final static int attrsMenuItem[] = new int[]{
            2130903251,
            2130903252,
            2130903253,
            2130903257,
            2130903258,
            2130903262,
            2130903263
    };

    public final static int attrsMenuGroup[] = new int[]{
            2130903254,
            2130903255,
            2130903256
    };

    public final static int attrsToolbar[] = new int[]{
            2130903260,
            2130903261
    };

    public final static int attrsSheet[] = new int[]{
            2130903264,
            2130903265
    };

    public final static int attrsCardHint[] = new int[]{
            2130903259
    };

    /**
     * Its one id, 2130903253, is also index 2 in attrsMenuItem.
     */
    public final static int attrsBadge[] = new int[]{
            2130903253
    };

    public final static int attrsGauge[] = new int[]{
            16843126,
            16843465,
            2130903272
    };

    public final static int attrsDivider[] = new int[]{
            2130903318
    };

    public final static int attrsSnap[] = new int[]{
            2130903273,
            2130903276
    };

    public final static int attrsSearch[] = new int[]{
            16842948,
            16842987,
            16842993,
            2130903188,
            2130903189,
            2130903190,
            2130903191,
            2130903192,
            2130903227,
            2130903297,
            2130903311,
            2130903317
    };

    public final static int attrsRating[] = new int[]{
            2130903146,
            2130903326
    };

    public final static int attrsFont[] = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130903120,
            2130903137,
            2130903156,
            2130903207,
            2130903215,
            2130903226,
            2130903289,
            2130903290,
            2130903299,
            2130903300,
            2130903320,
            2130903325,
            2130903405
    };

    public final static int attrsDialog[] = new int[]{
            2130903109,
            2130903135,
            2130903298
    };

    public final static int attrsSlider[] = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130903281
    };

    public final static int attrsAction[] = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    public final static int attrsInput[] = new int[]{
            16843161
    };

    public final static int attrsNav[] = new int[]{
            16843044,
            16843045,
            16843074,
            2130903308,
            2130903315,
            2130903327,
            2130903328,
            2130903330,
            2130903377,
            2130903378,
            2130903379,
            2130903400,
            2130903401,
            2130903402
    };

    public final static int attrsAnim[] = new int[]{
            16842754,
            16842994,
            16843087
    };

    /**
     * Together with attrsSpacing these ids cover every value from 2130903331 to 2130903362, each
     * in exactly one of the two arrays.
     */
    public final static int attrsSpinner[] = new int[]{
            2130903331,
            2130903333,
            2130903335,
            2130903336,
            2130903337,
            2130903338,
            2130903339,
            2130903340,
            2130903341,
            2130903342,
            2130903343,
            2130903346,
            2130903347,
            2130903348,
            2130903349,
            2130903350,
            2130903351,
            2130903352,
            2130903353,
            2130903354,
            2130903355,
            2130903358,
            2130903359,
            2130903361,
            2130903362
    };

    /**
     * The twelve smaller ids fill indices 0 to 11, and the four larger ones, all of which also
     * appear in attrsLayout, fill 12 to 15.
     */
    public final static int attrsProgressBar[] = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130903195,
            2130903204,
            2130903363,
            2130903374
    };

    /**
     * Shares 2130903139 to 2130903144 with attrsMain, where those six ids sit at indices 3 to 8;
     * here they sit at 5 to 10, behind two smaller ids and two more app ids.
     */
    public final static int attrsCompound[] = new int[]{
            16842927,
            16843072,
            2130903106,
            2130903122,
            2130903123,
            2130903139,
            2130903140,
            2130903141,
            2130903142,
            2130903143,
            2130903144,
            2130903244,
            2130903245,
            2130903247,
            2130903249,
            2130903267,
            2130903268,
            2130903281,
            2130903321,
            2130903322,
            2130903323,
            2130903385,
            2130903386,
            2130903387,
            2130903388,
            2130903389,
            2130903390,
            2130903391,
            2130903392,
            2130903393
    };

    public final static int attrsFloating[] = new int[]{
            16842752,
            16842970,
            2130903274,
            2130903275,
            2130903375
    };

    public final static int attrsTransition[] = new int[]{
            16842964,
            2130903096,
            2130903097
    };

    public final static int attrsHint[] = new int[]{
            16842948
    };

    public final static int attrsScale[] = new int[]{
            2130903124
    };

    /**
     * 16842960, index 0 here, is also index 0 in attrsFrame, index 1 in attrsAlphaList and
     * attrsCheck, and index 2 in attrsSeekBar.
     */
    public final static int attrsPopup[] = new int[]{
            16842960,
            16842994,
            16842995
    };
}
