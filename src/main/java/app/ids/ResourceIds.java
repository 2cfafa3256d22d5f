/*
 * Holds two kinds of static data and no behaviour: int fields that are zero-based positions, with
 * values from 0 to 64, and int arrays of ids, with lengths from 0 to 127. A position only means
 * something against an array long enough to contain it, and which position goes with which array
 * is not recorded here. Every field is a blank final that the single static initializer assigns
 * exactly once, when the class is first initialized. No assignment reads another field, so the
 * order of steps in that block carries no dependency.
 */
package app.ids;

/**
 * Index constants and attribute id arrays for styled attributes.
 */
public final class ResourceIds {

    /**
     * Like every int field declared before the arrays, attr1 is a position, not an id. It is a
     * blank final assigned in the static block, not a constant with an initializer, so it is not a
     * compile-time constant. Another class therefore reads its current value at run time instead
     * of copying the number into its own bytecode, and no such field can be written as a case
     * label in a switch.
     */
    public static final int attr1;
    public static final int attr2;
    public static final int attr3;
    public static final int attr4;
    public static final int attr5;
    public static final int attr6;
    public static final int attr7;
    public static final int attr8;
    public static final int attr9;
    public static final int attr10;
    public static final int attr11;
    public static final int attr12;
    public static final int attr13;
    public static final int attr14;
    public static final int attr15;
    public static final int attr16;
    public static final int attr17;
    /**
     * timer is the same kind of fixed position as the numbered fields around it. The static block
     * sets it to 4, and because it is final it never changes afterwards, so it cannot count down
     * or keep time on its own. The same holds for each word-named int field below, such as score,
     * binding, delayCount and trashSize.
     */
    public static final int timer;
    public static final int attr19;
    public static final int attr20;
    public static final int attr21;
    public static final int attr22;
    public static final int attr23;
    /**
     * score is set to 8, the same number as attr82, attr115, attr152 and several others. Equal
     * values are still separate fields, so editing the value of score leaves those fields
     * untouched.
     */
    public static final int score;
    public static final int attr25;
    public static final int attr26;
    public static final int attr27;
    public static final int attr28;
    public static final int attr29;
    public static final int attr30;
    public static final int attr31;
    public static final int attr32;
    public static final int attr33;
    public static final int attr34;
    public static final int attr35;
    public static final int attr36;
    public static final int attr37;
    public static final int attr38;
    public static final int attr39;
    public static final int attr40;
    public static final int attr41;
    public static final int attr42;
    public static final int attr43;
    public static final int attr44;
    public static final int attr45;
    public static final int attr46;
    public static final int attr47;
    public static final int attr48;
    public static final int attr49;
    public static final int attr50;
    public static final int attr51;
    public static final int attr52;
    public static final int attr53;
    /**
     * binding is 5, which points at the sixth slot of an array. Applied to styleable5, which has
     * six ids, it reaches the last one, 2130969715. On styleable13, which has three ids, it would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int binding;
    public static final int attr55;
    public static final int attr56;
    public static final int attr57;
    public static final int attr58;
    public static final int attr59;
    public static final int attr60;
    public static final int attr61;
    public static final int attr62;
    public static final int attr63;
    public static final int attr64;
    public static final int attr65;
    public static final int attr66;
    public static final int attr67;
    public static final int attr68;
    public static final int attr69;
    public static final int attr70;
    public static final int attr71;
    public static final int attr72;
    public static final int attr73;
    public static final int attr74;
    public static final int attr75;
    public static final int attr76;
    public static final int attr77;
    /**
     * delayCount is 10, so an array needs at least 11 entries for it. styleable21 has 12 and
     * yields 2130969413 at that position. styleable20 has nine entries and is too short.
     */
    public static final int delayCount;
    public static final int attr79;
    public static final int attr80;
    public static final int attr81;
    public static final int attr82;
    public static final int attr83;
    public static final int attr84;
    public static final int attr85;
    public static final int attr86;
    public static final int attr87;
    public static final int attr88;
    public static final int attr89;
    public static final int attr90;
    public static final int attr91;
    public static final int attr92;
    public static final int attr93;
    public static final int attr94;
    public static final int attr95;
    public static final int attr96;
    public static final int attr97;
    public static final int attr98;
    public static final int attr99;
    public static final int attr100;
    public static final int attr101;
    public static final int attr102;
    public static final int attr103;
    public static final int attr104;
    public static final int attr105;
    public static final int attr106;
    public static final int attr107;
    public static final int attr108;
    public static final int attr109;
    public static final int attr110;
    public static final int attr111;
    public static final int attr112;
    public static final int attr113;
    public static final int attr114;
    public static final int attr115;
    public static final int attr116;
    public static final int attr117;
    public static final int attr118;
    public static final int attr119;
    public static final int attr120;
    public static final int attr121;
    /**
     * refreshCount is 11, which is the last position of styleable21 and yields 2130969414 there.
     * One step further, position 12, would run past the end of that array.
     */
    public static final int refreshCount;
    public static final int attr123;
    public static final int attr124;
    public static final int attr125;
    public static final int attr126;
    public static final int attr127;
    public static final int attr128;
    public static final int attr129;
    public static final int attr130;
    public static final int attr131;
    public static final int attr132;
    public static final int attr133;
    public static final int attr134;
    public static final int attr135;
    /**
     * countdownCallback holds the plain number 7, not a callback object. Used on styleable23,
     * position 7 yields 2130968715.
     */
    public static final int countdownCallback;
    public static final int attr137;
    public static final int attr138;
    public static final int attr139;
    public static final int attr140;
    public static final int attr141;
    public static final int attr142;
    public static final int attr143;
    /**
     * pathspec is 3, the same value as cacheSize two fields later and as attr29, attr36 and
     * attr38. On styleable55, position 3 is the last id, 2130969417.
     */
    public static final int pathspec;
    public static final int attr145;
    /**
     * cacheSize is 3 and trashSize is 12; neither one sizes anything. Each needs an array with
     * more entries than its value. cacheSize works on any array of four or more ids, and trashSize
     * on thirteen or more, such as styleable25, which has exactly thirteen and ends with
     * 2130968906 at position 12.
     */
    public static final int cacheSize;
    public static final int attr147;
    public static final int attr148;
    public static final int attr149;
    public static final int attr150;
    /**
     * randomCount is fixed at 9 and never yields a varying value. It equals scantask and attr20,
     * yet each of the three is a separate field that can be reassigned in the static block without
     * affecting the others.
     */
    public static final int randomCount;
    public static final int attr152;
    public static final int attr153;
    public static final int attr154;
    public static final int attr155;
    /**
     * limit is 13 and bounds nothing by itself. Used as a position it needs at least 14 entries,
     * so it fits styleable17 (22 ids) or styleable35. On styleable12, which has four ids, it would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int limit;
    public static final int attr157;
    public static final int attr158;
    public static final int attr159;
    public static final int attr160;
    public static final int attr161;
    /**
     * countdownTimer is 31, so it needs an array of at least 32 ids. On styleable26, which has 42,
     * position 31 yields 2130968830. styleable31 has 23 ids and is too short.
     */
    public static final int countdownTimer;
    public static final int attr163;
    public static final int attr164;
    public static final int attr165;
    public static final int attr166;
    public static final int attr167;
    public static final int attr168;
    public static final int attr169;
    public static final int attr170;
    public static final int attr171;
    public static final int attr172;
    public static final int attr173;
    public static final int attr174;
    public static final int attr175;
    public static final int attr176;
    public static final int attr177;
    public static final int scantask;
    public static final int attr179;
    public static final int attr180;
    public static final int attr181;
    public static final int attr182;
    public static final int attr183;
    public static final int attr184;
    public static final int attr185;
    public static final int attr186;
    /**
     * data is 0, the first position. It fits every array here except styleable4, which is empty,
     * so reading position 0 there throws ArrayIndexOutOfBoundsException.
     */
    public static final int data;
    public static final int attr188;
    public static final int attr189;
    public static final int attr190;
    public static final int attr191;
    public static final int attr192;
    public static final int attr193;
    public static final int attr194;
    public static final int attr195;
    public static final int attr196;
    public static final int attr197;
    public static final int attr198;
    public static final int attr199;
    public static final int attr200;
    public static final int attr201;
    public static final int attr202;
    public static final int attr203;
    public static final int attr204;
    public static final int attr205;
    public static final int attr206;
    public static final int attr207;
    public static final int attr208;
    public static final int attr209;
    public static final int attr210;
    public static final int attr211;
    public static final int attr212;
    public static final int attr213;
    /**
     * pendingUpdate is 4 and is read-only after initialization, so it never holds any pending
     * state. On styleable12 it would point one slot past the last id, which sits at position 3.
     */
    public static final int pendingUpdate;
    public static final int attr215;
    public static final int trashSize;
    public static final int attr217;
    public static final int attr218;
    public static final int attr219;
    public static final int attr220;
    public static final int attr221;
    public static final int attr222;
    public static final int attr223;
    public static final int attr224;
    public static final int attr225;
    public static final int attr226;
    public static final int attr227;
    public static final int attr228;
    public static final int attr229;
    public static final int attr230;
    public static final int attr231;
    public static final int attr232;
    public static final int attr233;
    public static final int attr234;
    public static final int attr235;
    public static final int attr236;
    public static final int attr237;
    public static final int attr238;
    /**
     * From here on every field is an array of ids rather than a position. Each field is final, so
     * it always refers to the array built in the static block. The arrays differ in length, and
     * several hold the same id at different positions, so a position chosen for one array cannot
     * be carried over to another.
     */
    public static final int[] styleable1;
    public static final int[] styleable2;
    public static final int[] styleable3;
    public static final int[] styleable4;
    public static final int[] styleable5;
    public static final int[] styleable6;
    public static final int[] styleable7;
    public static final int[] styleable8;
    public static final int[] styleable9;
    public static final int[] styleable10;
    public static final int[] styleable11;
    public static final int[] styleable12;
    public static final int[] styleable13;
    public static final int[] styleable14;
    public static final int[] styleable15;
    public static final int[] styleable16;
    public static final int[] styleable17;
    public static final int[] styleable18;
    public static final int[] styleable19;
    public static final int[] styleable20;
    public static final int[] styleable21;
    public static final int[] styleable22;
    public static final int[] styleable23;
    public static final int[] styleable24;
    public static final int[] styleable25;
    public static final int[] styleable26;
    public static final int[] styleable27;
    public static final int[] styleable28;
    public static final int[] styleable29;
    public static final int[] styleable30;
    public static final int[] styleable31;
    public static final int[] styleable32;
    public static final int[] styleable33;
    public static final int[] styleable34;
    public static final int[] styleable35;
    public static final int[] styleable36;
    public static final int[] styleable37;
    public static final int[] styleable38;
    public static final int[] styleable39;
    public static final int[] styleable40;
    public static final int[] styleable41;
    public static final int[] styleable42;
    public static final int[] styleable43;
    public static final int[] styleable44;
    public static final int[] styleable45;
    public static final int[] styleable46;
    public static final int[] styleable47;
    public static final int[] styleable48;
    public static final int[] styleable49;
    public static final int[] styleable50;
    public static final int[] styleable51;
    public static final int[] styleable52;
    public static final int[] styleable53;
    public static final int[] styleable54;
    public static final int[] styleable55;
    public static final int[] styleable56;
    public static final int[] styleable57;
    public static final int[] styleable58;
    public static final int[] styleable59;
    public static final int[] styleable60;
    public static final int[] styleable61;
    public static final int[] styleable62;
    public static final int[] styleable63;
    public static final int[] styleable64;
    public static final int[] styleable65;
    public static final int[] styleable66;
    public static final int[] styleable67;
    public static final int[] styleable68;
    public static final int[] styleable69;
    public static final int[] styleable70;
    public static final int[] styleable71;
    public static final int[] styleable72;
    public static final int[] styleable73;
    public static final int[] styleable74;
    public static final int[] styleable75;
    public static final int[] styleable76;
    public static final int[] styleable77;
    public static final int[] styleable78;
    public static final int[] styleable79;
    public static final int[] styleable80;
    public static final int[] styleable81;
    public static final int[] styleable82;
    public static final int[] styleable83;
    public static final int[] styleable84;
    /**
     * mainui, funcentry and sollefen are id arrays like the styleableN ones. They differ only in
     * name and are indexed by position in the same way.
     */
    public static final int[] mainui;
    public static final int[] styleable86;
    public static final int[] styleable87;
    public static final int[] styleable88;
    public static final int[] styleable89;
    public static final int[] funcentry;
    public static final int[] sollefen;
    public static final int[] styleable92;
    public static final int[] styleable93;
    public static final int[] styleable94;
    public static final int[] styleable95;
    public static final int[] styleable96;
    public static final int[] styleable97;
    public static final int[] styleable98;
    public static final int[] styleable99;
    public static final int[] styleable100;
    public static final int[] styleable101;
    public static final int[] styleable102;
    public static final int[] styleable103;
    public static final int[] styleable104;
    public static final int[] styleable105;
    public static final int[] styleable106;
    public static final int[] styleable107;
    public static final int[] styleable108;
    public static final int[] styleable109;
    public static final int[] styleable110;
    public static final int[] styleable111;
    public static final int[] styleable112;
    public static final int[] styleable113;
    public static final int[] styleable114;
    public static final int[] styleable115;
    public static final int[] styleable116;
    public static final int[] styleable117;
    public static final int[] styleable118;
    public static final int[] styleable119;
    public static final int[] styleable120;
    public static final int[] styleable121;
    public static final int[] styleable122;
    public static final int[] styleable123;
    public static final int[] styleable124;
    public static final int[] styleable125;
    public static final int[] styleable126;
    public static final int[] styleable127;
    public static final int[] styleable128;
    public static final int[] styleable129;
    public static final int[] styleable130;
    public static final int[] styleable131;
    public static final int[] styleable132;
    public static final int[] styleable133;

    static {
        // attr1 and attr3 both receive 39, and many other pairs below also share a value. The
        // fields stay independent of each other. A value of 39 needs an array of at least 40 ids.
        attr1 = 39;
        attr2 = 6;
        attr3 = 39;
        attr4 = 1;
        attr5 = 30;
        attr6 = 0;
        attr7 = 27;
        attr8 = 7;
        attr9 = 2;
        attr10 = 2;
        attr11 = 17;
        attr12 = 4;
        attr13 = 0;
        attr14 = 1;
        attr15 = 5;
        attr16 = 0;
        attr17 = 13;
        timer = 4;
        attr19 = 14;
        attr20 = 9;
        attr21 = 24;
        attr22 = 25;
        attr23 = 28;
        score = 8;
        attr25 = 26;
        attr26 = 12;
        attr27 = 40;
        attr28 = 0;
        attr29 = 3;
        attr30 = 9;
        attr31 = 2;
        attr32 = 5;
        attr33 = 1;
        attr34 = 41;
        attr35 = 16;
        attr36 = 3;
        attr37 = 0;
        attr38 = 3;
        attr39 = 0;
        attr40 = 5;
        attr41 = 1;
        attr42 = 16;
        attr43 = 1;
        attr44 = 2;
        attr45 = 32;
        attr46 = 5;
        attr47 = 1;
        attr48 = 21;
        attr49 = 43;
        attr50 = 25;
        attr51 = 0;
        attr52 = 6;
        attr53 = 1;
        binding = 5;
        attr55 = 31;
        attr56 = 37;
        attr57 = 6;
        attr58 = 10;
        attr59 = 24;
        attr60 = 1;
        attr61 = 12;
        attr62 = 19;
        attr63 = 5;
        attr64 = 7;
        attr65 = 22;
        attr66 = 2;
        attr67 = 4;
        attr68 = 4;
        attr69 = 1;
        attr70 = 2;
        attr71 = 50;
        attr72 = 7;
        attr73 = 35;
        attr74 = 38;
        attr75 = 15;
        attr76 = 23;
        attr77 = 10;
        delayCount = 10;
        attr79 = 42;
        attr80 = 2;
        attr81 = 0;
        attr82 = 8;
        attr83 = 0;
        attr84 = 14;
        attr85 = 2;
        attr86 = 1;
        attr87 = 1;
        attr88 = 0;
        attr89 = 36;
        attr90 = 12;
        attr91 = 33;
        attr92 = 54;
        attr93 = 8;
        attr94 = 0;
        attr95 = 46;
        // 64 is the largest value given to any position field. styleable123 has exactly 65 ids, so
        // 64 is its last valid position and holds 2130969576 there. styleable61, with 76 ids, also
        // accepts it.
        attr96 = 64;
        attr97 = 9;
        attr98 = 2;
        attr99 = 7;
        attr100 = 4;
        attr101 = 8;
        attr102 = 52;
        attr103 = 0;
        attr104 = 3;
        attr105 = 2;
        attr106 = 45;
        attr107 = 0;
        attr108 = 0;
        attr109 = 29;
        attr110 = 60;
        attr111 = 2;
        attr112 = 6;
        attr113 = 10;
        attr114 = 0;
        attr115 = 8;
        attr116 = 23;
        attr117 = 19;
        attr118 = 15;
        attr119 = 30;
        attr120 = 22;
        attr121 = 1;
        refreshCount = 11;
        attr123 = 1;
        attr124 = 14;
        attr125 = 62;
        attr126 = 2;
        attr127 = 27;
        attr128 = 40;
        attr129 = 0;
        attr130 = 16;
        attr131 = 18;
        attr132 = 1;
        attr133 = 11;
        attr134 = 13;
        attr135 = 29;
        countdownCallback = 7;
        attr137 = 0;
        attr138 = 9;
        attr139 = 26;
        attr140 = 59;
        attr141 = 7;
        attr142 = 1;
        attr143 = 49;
        pathspec = 3;
        attr145 = 2;
        cacheSize = 3;
        attr147 = 57;
        attr148 = 9;
        attr149 = 4;
        attr150 = 4;
        randomCount = 9;
        attr152 = 8;
        attr153 = 28;
        attr154 = 20;
        attr155 = 34;
        limit = 13;
        attr157 = 41;
        attr158 = 48;
        attr159 = 35;
        attr160 = 21;
        attr161 = 6;
        countdownTimer = 31;
        attr163 = 5;
        attr164 = 5;
        attr165 = 8;
        attr166 = 20;
        attr167 = 63;
        attr168 = 11;
        attr169 = 2;
        attr170 = 36;
        attr171 = 0;
        attr172 = 15;
        attr173 = 0;
        attr174 = 47;
        attr175 = 10;
        attr176 = 51;
        attr177 = 5;
        scantask = 9;
        attr179 = 2;
        attr180 = 0;
        attr181 = 3;
        attr182 = 1;
        attr183 = 2;
        attr184 = 14;
        attr185 = 4;
        attr186 = 6;
        data = 0;
        attr188 = 32;
        attr189 = 6;
        attr190 = 1;
        attr191 = 16;
        attr192 = 1;
        attr193 = 0;
        attr194 = 3;
        attr195 = 6;
        attr196 = 0;
        attr197 = 0;
        attr198 = 18;
        attr199 = 6;
        attr200 = 8;
        attr201 = 44;
        attr202 = 14;
        attr203 = 7;
        attr204 = 34;
        attr205 = 1;
        attr206 = 12;
        attr207 = 61;
        attr208 = 3;
        attr209 = 4;
        attr210 = 0;
        attr211 = 53;
        attr212 = 1;
        attr213 = 1;
        pendingUpdate = 4;
        attr215 = 17;
        trashSize = 12;
        attr217 = 0;
        attr218 = 7;
        attr219 = 1;
        attr220 = 6;
        attr221 = 33;
        attr222 = 7;
        attr223 = 2;
        attr224 = 9;
        attr225 = 15;
        attr226 = 19;
        attr227 = 13;
        attr228 = 0;
        attr229 = 1;
        attr230 = 3;
        attr231 = 2;
        attr232 = 37;
        attr233 = 11;
        attr234 = 17;
        attr235 = 20;
        attr236 = 1;
        attr237 = 0;
        attr238 = 58;
        // styleable1 has 29 ids, so its valid positions run from 0 to 28. The id 2130968988 sits
        // at position 12 here, at 3 in styleable11 and at 0 in styleable43, which is why each
        // array needs its own positions.
        styleable1 = new int[]{2130968687, 2130968694, 2130968695, 2130968894, 2130968895, 2130968896, 2130968897,
                2130968898, 2130968899, 2130968938, 2130968956, 2130968957, 2130968988, 2130969094, 2130969101,
                2130969109, 2130969110, 2130969114, 2130969133, 2130969154, 2130969276, 2130969393, 2130969444,
                2130969451, 2130969452, 2130969569, 2130969573, 2130969702, 2130969715};
        // A single id, so only position 0 is valid, and any higher position, such as the 5 held by
        // binding, throws ArrayIndexOutOfBoundsException. The same id, 16842931, also opens
        // styleable40, styleable63 and styleable94.
        styleable2 = new int[]{16842931};
        styleable3 = new int[]{16843071};
        // Empty, not null. Its length is 0, so a loop over it runs zero times, and reading any
        // position, even 0, throws ArrayIndexOutOfBoundsException.
        styleable4 = new int[0];
        // The first two ids match positions 0 and 1 of styleable1. The last id, 2130969715, sits
        // at position 5 here but at position 28 in styleable1.
        styleable5 = new int[]{2130968687, 2130968694, 2130968831, 2130969094, 2130969573, 2130969715};
        styleable6 = new int[]{2130969010, 2130969139};
        styleable7 = new int[]{16842994, 2130968751, 2130968752, 2130969265, 2130969266, 2130969389, 2130969514,
                2130969526};
        // Holds the same six ids, in the same order, as styleable114. Each array comes from its
        // own new int[] expression, so they are distinct objects: styleable8 == styleable114 is
        // false, while java.util.Arrays.equals on the two returns true.
        styleable8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        styleable9 = new int[]{16842960, 16843161};
        styleable10 = new int[]{16843161, 16843849, 16843850, 16843851};
        styleable11 = new int[]{16842964, 16843919, 16844096, 2130968988, 2130969011, 2130969255, 2130969256,
                2130969559};
        styleable12 = new int[]{2130969553, 2130969554, 2130969556, 2130969557};
        styleable13 = new int[]{2130969251, 2130969252, 2130969253};
        styleable14 = new int[]{16843033, 2130969544, 2130969700, 2130969701};
        styleable15 = new int[]{16843074, 2130969695, 2130969696, 2130969697};
        styleable16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        styleable17 = new int[]{16842804, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968969,
                2130968970, 2130968971, 2130968972, 2130968974, 2130968975, 2130968976, 2130968977, 2130968992,
                2130969040, 2130969071, 2130969080, 2130969181, 2130969258, 2130969616, 2130969671};
        // 127 ids, the longest array here, in ascending numeric order: two values below 17 million
        // come first, then the rest, all above two billion. Any position from 0 to 126 is valid.
        styleable18 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
                2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
                2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968608, 2130968609, 2130968610, 2130968614, 2130968659, 2130968660, 2130968661, 2130968662,
                2130968679, 2130968725, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968754,
                2130968755, 2130968780, 2130968789, 2130968844, 2130968845, 2130968846, 2130968848, 2130968849,
                2130968850, 2130968851, 2130968868, 2130968870, 2130968881, 2130968909, 2130968953, 2130968954,
                2130968955, 2130968959, 2130968964, 2130968981, 2130968982, 2130968985, 2130968986, 2130968987,
                2130969109, 2130969127, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969268,
                2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969418,
                2130969419, 2130969420, 2130969443, 2130969445, 2130969459, 2130969462, 2130969463, 2130969464,
                2130969494, 2130969495, 2130969496, 2130969497, 2130969536, 2130969537, 2130969582, 2130969639,
                2130969641, 2130969642, 2130969643, 2130969645, 2130969646, 2130969647, 2130969648, 2130969659,
                2130969660, 2130969717, 2130969718, 2130969720, 2130969721, 2130969757, 2130969771, 2130969772,
                2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780};
        styleable19 = new int[]{2130968688, 2130968698, 2130968699, 2130968701, 2130968702, 2130968703, 2130969111,
                2130969112, 2130969339, 2130969399, 2130969755, 2130969756};
        styleable20 = new int[]{16843065, 2130969099, 2130969134, 2130969350, 2130969507, 2130969509, 2130969730,
                2130969733, 2130969735};
        styleable21 = new int[]{2130968696, 2130968988, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032,
                2130969102, 2130969392, 2130969411, 2130969413, 2130969414};
        styleable22 = new int[]{16843072, 2130969148};
        // 19 ids, at positions 0 to 18. Positions 13 to 16 repeat the four ids of styleable55 in
        // the same order, so position 13 here matches position 0 there. styleable21 holds the
        // first three of those ids at positions 9 to 11.
        styleable23 = new int[]{16843039, 16843040, 16843840, 2130968696, 2130968712, 2130968713, 2130968714,
                2130968715, 2130968716, 2130968718, 2130968719, 2130968720, 2130969088, 2130969411, 2130969413,
                2130969414, 2130969417, 2130969501, 2130969504};
        styleable24 = new int[]{2130968663};
        styleable25 = new int[]{16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763,
                2130968764, 2130968900, 2130968901, 2130968903, 2130968904, 2130968906};
        styleable26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968783,
                2130968784, 2130968787, 2130968788, 2130968790, 2130968791, 2130968792, 2130968794, 2130968795,
                2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968805, 2130968806, 2130968807,
                2130968809, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830,
                2130969002, 2130969100, 2130969115, 2130969119, 2130969477, 2130969501, 2130969504, 2130969511,
                2130969661, 2130969676};
        styleable27 = new int[]{2130968782, 2130968801, 2130968802, 2130968803, 2130969498, 2130969527, 2130969528};
        styleable28 = new int[]{2130969135, 2130969137, 2130969138};
        styleable29 = new int[]{2130968820, 2130968823};
        styleable30 = new int[]{2130968821, 2130969327, 2130969499};
        styleable31 = new int[]{2130968835, 2130968836, 2130968837, 2130968907, 2130969013, 2130969014, 2130969015,
                2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969027, 2130969082, 2130969342,
                2130969484, 2130969486, 2130969560, 2130969702, 2130969704, 2130969705, 2130969712, 2130969716};
        styleable32 = new int[]{2130969189, 2130969190};
        styleable33 = new int[]{16843173, 16843551, 16844359, 2130968664, 2130969177};
        styleable34 = new int[]{16843015, 2130968749, 2130968756, 2130968757};
        // 124 ids, at positions 0 to 123. Like styleable36, styleable38 and styleable61, it begins
        // with 16842948, so position 0 matches across those four arrays. Later positions drift
        // apart because each array includes a different set of ids.
        styleable35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968667,
                2130968668, 2130968707, 2130968708, 2130968709, 2130968776, 2130968889, 2130968890, 2130968968,
                2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058,
                2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969065, 2130969066, 2130969067,
                2130969068, 2130969069, 2130969090, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
                2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
                2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
                2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
                2130969236, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244,
                2130969245, 2130969246, 2130969249, 2130969254, 2130969383, 2130969384, 2130969426, 2130969433,
                2130969441, 2130969453, 2130969454, 2130969455, 2130969738, 2130969740, 2130969742, 2130969762};
        styleable36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
                16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
                16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968707, 2130968708,
                2130968709, 2130968776, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968886,
                2130968889, 2130968890, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056,
                2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969065,
                2130969066, 2130969067, 2130969068, 2130969069, 2130969090, 2130969183, 2130969191, 2130969192,
                2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
                2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
                2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
                2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
                2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
                2130969233, 2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241,
                2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969250, 2130969254};
        styleable37 = new int[]{2130968892, 2130969437};
        styleable38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
                16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
                16843840, 2130968667, 2130968668, 2130968707, 2130968708, 2130968709, 2130968776, 2130968885,
                2130968889, 2130968890, 2130968952, 2130968968, 2130969051, 2130969052, 2130969053, 2130969054,
                2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062,
                2130969063, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969090, 2130969191,
                2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
                2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
                2130969208, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
                2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
                2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969233,
                2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242,
                2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969254, 2130969383, 2130969384,
                2130969426, 2130969433, 2130969441, 2130969455, 2130969740, 2130969742};
        styleable39 = new int[]{2130969176, 2130969558};
        styleable40 = new int[]{16842931, 2130969186, 2130969187, 2130969188, 2130969237, 2130969247, 2130969248};
        styleable41 = new int[]{2130968677, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937,
                2130968939, 2130968940, 2130968941, 2130969348};
        styleable42 = new int[]{2130968674, 2130968675, 2130968704, 2130968843, 2130968973, 2130969087, 2130969535,
                2130969683};
        styleable43 = new int[]{2130968988};
        styleable44 = new int[]{2130968834, 2130968988, 2130969021, 2130969100, 2130969511, 2130969524};
        // styleable47 holds only the first of these two ids. Position 0 therefore matches in both
        // arrays, but position 1 exists only here.
        styleable45 = new int[]{2130968710, 2130968711};
        styleable46 = new int[]{16842766, 2130968696, 2130968697, 2130968724, 2130968988, 2130969002, 2130969033,
                2130969034, 2130969100, 2130969113, 2130969341, 2130969450, 2130969477, 2130969501, 2130969504,
                2130969511, 2130969750};
        styleable47 = new int[]{2130968710};
        styleable48 = new int[]{2130969165, 2130969259};
        // Seven consecutive ids, so for i from 0 to 6, position i holds 2130969072 + i.
        styleable49 = new int[]{2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078};
        styleable50 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969070, 2130969079, 2130969080,
                2130969081, 2130969747};
        styleable51 = new int[]{16843017, 16843264, 2130969083};
        styleable52 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        styleable53 = new int[]{16843173, 16844052};
        styleable54 = new int[]{2130968666, 2130968721, 2130968742, 2130968908, 2130968929, 2130969128, 2130969129,
                2130969130, 2130969131, 2130969409, 2130969479, 2130969480, 2130969481, 2130969764};
        styleable55 = new int[]{2130969411, 2130969413, 2130969414, 2130969417};
        styleable56 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
                16843559, 16843560, 16843770, 16843840, 2130968931, 2130969084, 2130969383, 2130969385, 2130969738,
                2130969740, 2130969742};
        // styleable57 and styleable59 both have 21 ids and agree on positions 0 to 15. From
        // position 16 on they are offset by one: position 16 yields 2130969766 here but 2130969765
        // in styleable59, and 2130969770 appears only here.
        styleable57 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968931, 2130969084, 2130969383, 2130969385, 2130969740, 2130969742,
                2130969766, 2130969767, 2130969768, 2130969769, 2130969770};
        styleable58 = new int[]{2130968931, 2130968968, 2130969084, 2130969174, 2130969385, 2130969426, 2130969428,
                2130969429, 2130969430, 2130969431, 2130969529, 2130969740};
        styleable59 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968931, 2130969084, 2130969383, 2130969385, 2130969740, 2130969742,
                2130969765, 2130969766, 2130969767, 2130969768, 2130969769};
        styleable60 = new int[]{2130969084, 2130969385, 2130969386, 2130969387, 2130969401, 2130969403, 2130969404,
                2130969744, 2130969745, 2130969746, 2130969759, 2130969760, 2130969761};
        styleable61 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968707, 2130968708, 2130968709, 2130968776, 2130968889, 2130968890, 2130969090,
                2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
                2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214,
                2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222,
                2130969223, 2130969224, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
                2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969238, 2130969239, 2130969240,
                2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969249, 2130969254,
                2130969340, 2130969344, 2130969349, 2130969353};
        styleable62 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968957, 2130968962, 2130969345,
                2130969510};
        styleable63 = new int[]{16842931, 16842996, 16842997, 16843137};
        styleable64 = new int[]{2130969132, 2130969136};
        styleable65 = new int[]{16843436, 16843437};
        styleable66 = new int[]{2130968689, 2130968690, 2130968691, 2130968692};
        styleable67 = new int[]{2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304};
        styleable68 = new int[]{16843296};
        styleable69 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968696, 2130968697,
                2130968917, 2130968988, 2130969114, 2130969116, 2130969117, 2130969118, 2130969120, 2130969121,
                2130969477, 2130969501, 2130969504, 2130969561, 2130969562};
        styleable70 = new int[]{2130968781, 2130969498, 2130969528};
        styleable71 = new int[]{16843277, 2130968942, 2130968943, 2130968944, 2130968945, 2130969398, 2130969461,
                2130969781, 2130969782, 2130969783};
        styleable72 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969146, 2130969158, 2130969159,
                2130969166, 2130969167, 2130969171};
        styleable73 = new int[]{16843237, 2130968761, 2130968783, 2130968785, 2130968786, 2130968787, 2130969477,
                2130969501, 2130969504, 2130969555, 2130969561, 2130969562};
        // styleable74 and styleable76 hold the same two ids but are separate arrays. styleable118
        // holds only the second of those ids, 2130969751, and keeps it at position 0 instead of
        // position 1.
        styleable74 = new int[]{2130968756, 2130969751};
        styleable75 = new int[]{2130968958, 2130968960, 2130968961, 2130968963};
        styleable76 = new int[]{2130968756, 2130969751};
        styleable77 = new int[]{2130969501, 2130969504};
        // styleable78 and styleable79 differ only at position 0, where one holds 16843958 and the
        // other 16842804. Positions 1 and 2 hold the same two ids in both arrays.
        styleable78 = new int[]{16843958, 16844159, 2130969258};
        styleable79 = new int[]{16842804, 16844159, 2130969258};
        styleable80 = new int[]{2130968822, 2130969175};
        styleable81 = new int[]{2130969392, 2130969570, 2130969703};
        // Five of these six ids also occur in styleable83, but at later positions. For example,
        // 16842766 is at position 0 here and 1 there, and 16843231 is at 4 here and 6 there.
        // 16843232 appears only here.
        styleable82 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        styleable83 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968665,
                2130968893, 2130969120, 2130969121, 2130969400, 2130969508, 2130969723};
        styleable84 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969449,
                2130969563};
        // Six consecutive ids, 2130969354 to 2130969359, at positions 0 to 5, so the id at
        // position i is 2130969354 + i. Adding or removing an entry would break that pattern for
        // every later position.
        mainui = new int[]{2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359};
        styleable86 = new int[]{2130968667, 2130968668, 2130968968, 2130969382, 2130969384, 2130969426, 2130969453,
                2130969454, 2130969455, 2130969740};
        styleable87 = new int[]{2130969402, 2130969405};
        styleable88 = new int[]{2130968672, 2130968930, 2130969183, 2130969360, 2130969383, 2130969512};
        styleable89 = new int[]{2130968946, 2130969184};
        // Three consecutive ids at positions 0 to 2. Any position field with a value above 2 would
        // run past the end of this array.
        funcentry = new int[]{2130969613, 2130969614, 2130969615};
        // sollefen has five entries, so valid indexes are 0 to 4. Its last id, 2130969501, also
        // appears in styleable23, styleable26, styleable46, styleable69, styleable73 and others,
        // each time at a different position.
        sollefen = new int[]{16843093, 16843097, 16843173, 2130969298, 2130969501};
        styleable92 = new int[]{2130968696, 2130968988, 2130969144, 2130969145, 2130969150, 2130969151, 2130969155,
                2130969156, 2130969157, 2130969169, 2130969170, 2130969171, 2130969180, 2130969346};
        styleable93 = new int[]{2130969093, 2130969153, 2130969347};
        styleable94 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968727, 2130968960, 2130968961,
                2130968979, 2130968988, 2130969093, 2130969145, 2130969147, 2130969149, 2130969150, 2130969151,
                2130969152, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
                2130969168, 2130969171, 2130969172, 2130969346, 2130969501, 2130969504, 2130969564, 2130969565,
                2130969566, 2130969567, 2130969724};
        styleable95 = new int[]{2130968819, 2130969612};
        styleable96 = new int[]{2130968678, 2130968965, 2130968966, 2130968967, 2130969257, 2130969336, 2130969343,
                2130969388, 2130969396, 2130969407, 2130969478, 2130969539, 2130969540, 2130969541, 2130969542,
                2130969543, 2130969725, 2130969726, 2130969727};
        styleable97 = new int[]{16843126, 16843465, 2130969408};
        styleable98 = new int[]{2130969552};
        styleable99 = new int[]{16842972, 16843551, 2130969225, 2130969383, 2130969762};
        // One id, which styleable30 holds at position 1 instead of position 0.
        styleable100 = new int[]{2130969327};
        styleable101 = new int[]{2130969351, 2130969754};
        styleable102 = new int[]{2130969410, 2130969416};
        styleable103 = new int[]{16842948, 16842987, 16842993, 2130969035, 2130969036, 2130969037, 2130969038,
                2130969039, 2130969185, 2130969476, 2130969534, 2130969545};
        styleable104 = new int[]{2130969140};
        styleable105 = new int[]{2130968717};
        styleable106 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968824, 2130968884, 2130968947,
                2130969089, 2130969122, 2130969182, 2130969456, 2130969457, 2130969492, 2130969493, 2130969568,
                2130969577, 2130969763};
        styleable107 = new int[]{2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968918, 2130968919,
                2130968920, 2130968921, 2130968922};
        styleable108 = new int[]{2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
                2130969501, 2130969504, 2130969561, 2130969562};
        styleable109 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969091, 2130969092,
                2130969178, 2130969179, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969692,
                2130969693, 2130969694, 2130969698, 2130969730, 2130969731, 2130969732, 2130969734};
        styleable110 = new int[]{2130969531, 2130969532, 2130969533};
        styleable111 = new int[]{16843039, 2130968612, 2130968669, 2130968693, 2130968696, 2130968697, 2130968988,
                2130969337};
        styleable112 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969444};
        styleable113 = new int[]{16842960, 2130968891};
        styleable114 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // One id, 16843161, which styleable9 holds at position 1 and styleable10 holds at position
        // 0.
        styleable115 = new int[]{16843161};
        styleable116 = new int[]{2130968948};
        styleable117 = new int[]{16843044, 16843045, 16843074, 2130969513, 2130969538, 2130969580, 2130969581,
                2130969583, 2130969689, 2130969690, 2130969691, 2130969729, 2130969736, 2130969737};
        styleable118 = new int[]{2130969751};
        styleable119 = new int[]{16842754, 16842994, 16843087};
        // 26 ids in ascending order, at positions 0 to 25. The run is consecutive except that
        // 2130969606 and 2130969608 are absent. Up to position 21 each id equals the first id plus
        // its position, with 2130969605 at 21. Position 22 then holds 2130969607, so the pattern
        // no longer holds from there on.
        styleable120 = new int[]{2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590,
                2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598,
                2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969607,
                2130969609, 2130969610, 2130969611};
        styleable121 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969071, 2130969080, 2130969616, 2130969671};
        styleable122 = new int[]{2130969666};
        // 65 ids, at positions 0 to 64, all ascending: five values below 17 million come first,
        // then 60 above two billion. 2130969501 and 2130969504 sit at positions 55 and 56.
        styleable123 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968731, 2130968732,
                2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740,
                2130968741, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968994,
                2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969003, 2130969004, 2130969005,
                2130969006, 2130969007, 2130969008, 2130969009, 2130969012, 2130969095, 2130969096, 2130969097,
                2130969098, 2130969105, 2130969106, 2130969107, 2130969108, 2130969421, 2130969422, 2130969423,
                2130969424, 2130969425, 2130969434, 2130969435, 2130969436, 2130969446, 2130969447, 2130969448,
                2130969501, 2130969504, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969574,
                2130969575, 2130969576};
        styleable124 = new int[]{16842804, 2130969000, 2130969001};
        styleable125 = new int[]{16842927, 16843072, 2130968750, 2130968832, 2130968833, 2130968894, 2130968895,
                2130968896, 2130968897, 2130968898, 2130968899, 2130969276, 2130969277, 2130969338, 2130969346,
                2130969390, 2130969391, 2130969444, 2130969569, 2130969571, 2130969572, 2130969702, 2130969706,
                2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969713, 2130969714};
        styleable126 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968696};
        styleable127 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130969738};
        styleable128 = new int[]{16842960, 2130968685, 2130968887, 2130968888, 2130968983, 2130969184, 2130969380,
                2130969426, 2130969546, 2130969739, 2130969741};
        styleable129 = new int[]{2130968891, 2130969470, 2130969471, 2130969472, 2130969473};
        styleable130 = new int[]{16842752, 16842970, 2130969412, 2130969415, 2130969681};
        styleable131 = new int[]{16842964, 2130968696, 2130968697};
        // One id, 16842948. It is also position 0 of styleable35, styleable36, styleable38,
        // styleable61 and styleable103, and position 1 of styleable62.
        styleable132 = new int[]{16842948};
        // This is the last array assigned, and the end of the static block completes class
        // initialization. After that, any read of these fields from another class sees every value
        // set above.
        styleable133 = new int[]{16842960, 16842994, 16842995};
    }
}
