/**
 * Holds 22 ready-made L-system presets as parallel arrays: index i in titles, axioms, rules,
 * startAngles, turnAngles, scales and nonIntersecting describes one preset. Each rules string
 * holds "letter=replacement" lines separated by newlines, and an empty replacement such as "a="
 * makes the expansion in GenerationThread drop that letter on each generation. Turn symbols may
 * carry a digit prefix, as in "4-", to turn several steps at once, and '|' steps shrink by the
 * scale once per generation of age. All values are text except nonIntersecting, and all are filled
 * once in the constructor.
 */
public final class PlantPresets {
    public final String[] titles;
    public final String[] axioms;
    public final String[] rules;
    public final String[] startAngles;
    public final String[] turnAngles;
    public final String[] scales;
    public final boolean[] nonIntersecting;

    public PlantPresets() {
        this.titles = new String[22];

        this.axioms = new String[22];

        this.rules = new String[22];

        this.startAngles = new String[22];

        this.turnAngles = new String[22];

        this.scales = new String[22];

        this.nonIntersecting = new boolean[22];

        this.titles[0] = "Big-H";
        this.axioms[0] = "[f]--f";
        this.rules[0] = "f=|[+f][-f]";
        this.startAngles[0] = "0";
        this.turnAngles[0] = "90";
        this.scales[0] = "0.667";
        this.nonIntersecting[0] = true;

        this.titles[1] = "Bush";
        this.axioms[1] = "f";
        // Letters a to e set the drawing colour when the Color tab is not set to rainbow; mapping
        // them to nothing keeps the colour markers from piling up.
        this.rules[1] = "f=eff+[b+f-af-f]-[c-f+df+f]\na=\nb=\nc=\nd=\ne=";
        this.startAngles[1] = "0";
        this.turnAngles[1] = "25";
        this.scales[1] = "1";
        this.nonIntersecting[1] = false;

        this.titles[2] = "Carpet";
        this.axioms[2] = "f-f-f-f";
        this.rules[2] = "f=f[f]-f+f[--f]+f-f";
        this.startAngles[2] = "0";
        this.turnAngles[2] = "90";
        this.scales[2] = "1";
        this.nonIntersecting[2] = true;

        this.titles[3] = "Dragon Curve";
        this.axioms[3] = "f";
        this.rules[3] = "f=f-h\nh=f+h";
        this.startAngles[3] = "0";
        this.turnAngles[3] = "90";
        this.scales[3] = "1.0";
        this.nonIntersecting[3] = true;

        this.titles[4] = "Fern";
        this.axioms[4] = "f";
        this.rules[4] = "f=|[5+f][7-f]-|[4+f][6-f]-|[3+f][5-f]-|f";
        this.startAngles[4] = "0";
        this.turnAngles[4] = "8";
        this.scales[4] = "0.4";
        this.nonIntersecting[4] = true;

        this.titles[5] = "Fern - some larger, some smaller branch angles";
        this.axioms[5] = "f";
        this.rules[5] = "f=|[+f][5-f]|[4+f][9-f]-|[+f][2-f]-|f";
        this.startAngles[5] = "0";
        this.turnAngles[5] = "8";
        this.scales[5] = "0.4";
        this.nonIntersecting[5] = true;

        this.titles[6] = "Frost";
        this.axioms[6] = "f-f-f-f";
        this.rules[6] = "f=ff-f--f-f";
        this.startAngles[6] = "0";
        this.turnAngles[6] = "90";
        this.scales[6] = "1";
        this.nonIntersecting[6] = true;

        this.titles[7] = "Grass";
        this.axioms[7] = "x";
        this.rules[7] = "x=df-[[x]+x]+f[+afx]-x\nf=ff";
        this.startAngles[7] = "25";
        this.turnAngles[7] = "25";
        this.scales[7] = "1";
        this.nonIntersecting[7] = false;

        this.titles[8] = "Koch Island";
        this.axioms[8] = "f++f++f";
        this.rules[8] = "f=af-cf++f-af\na=\nc=";
        this.startAngles[8] = "90";
        this.turnAngles[8] = "60";
        this.scales[8] = "1";
        this.nonIntersecting[8] = false;

        this.titles[9] = "Koch Island with Mitsubishi 3 diamonds";
        this.axioms[9] = "af++f++f----bh++h++h";
        this.rules[9] = "f=f-f++f-f\nh=h+h--h+h";
        this.startAngles[9] = "90";
        this.turnAngles[9] = "60";
        this.scales[9] = "1";
        this.nonIntersecting[9] = false;

        this.titles[10] = "Leaves on Stem - Intersecting";
        this.axioms[10] = "sd";
        this.rules[10] = "s=sf[-sd][+sd]s\nd=f-|++|++++|++|";
        this.startAngles[10] = "0";
        this.turnAngles[10] = "30";
        this.scales[10] = "0.65";
        this.nonIntersecting[10] = false;

        this.titles[11] = "Leaves on Stem - Non-Intersecting ";
        this.axioms[11] = "sd";
        this.rules[11] = "s=sf[-sd]sf[+sd]s\nd=f-|++|++++|++|";
        this.startAngles[11] = "0";
        this.turnAngles[11] = "30";
        this.scales[11] = "0.65";
        this.nonIntersecting[11] = true;

        this.titles[12] = "Multicellular Filament";
        this.axioms[12] = "rx";
        this.rules[12] = "r=sxny\nn=rx\ns=myrx\nm=sx\nx=bf+ff+f[+ff]--\ny=af+f+f[+f]--\nf=\na=\nb=";
        this.startAngles[12] = "0";
        this.turnAngles[12] = "90";
        this.scales[12] = "1.0";
        this.nonIntersecting[12] = false;

        this.titles[13] = "Penrose Snowflake";
        this.axioms[13] = "f4-f4-f4-f4-f";
        this.rules[13] = "f=af4-f4-bf10-f++cf4-f\na=\nb=\nc=";
        this.startAngles[13] = "18";
        this.turnAngles[13] = "18";
        this.scales[13] = "1.0";
        this.nonIntersecting[13] = false;

        this.titles[14] = "Penrose aperiodic tiling ";
        this.axioms[14] = "[x]++[x]++[x]++[x]++[x]";
        this.rules[14] = "w=yf++zf4-xf[a-yf4-wf]++\nx=+yf--zf[b3-wf--xf]+\ny=-wf++xf[c3+yf++zf]-\nz=--yf4+wf[d+zf4+xf]--xf\nf=";
        this.startAngles[14] = "0";
        this.turnAngles[14] = "36";
        this.scales[14] = "1.0";
        this.nonIntersecting[14] = false;

        this.titles[15] = "Pythagorean Tree - 45/45";
        this.axioms[15] = "xy";
        this.rules[15] = "y=[-xy][zxy]\nz=+|\nx=|[++|++|++|]";
        this.startAngles[15] = "0";
        this.turnAngles[15] = "45";
        this.scales[15] = "0.707106781";
        this.nonIntersecting[15] = true;

        this.titles[16] = "Pythagorean Tree - 30/60";
        this.axioms[16] = "xy";
        this.rules[16] = "y=[--xy][zxy]\nz=+|\nx=|[+++|+++|+++|]";
        this.startAngles[16] = "0";
        this.turnAngles[16] = "30";
        this.scales[16] = "0.707106781";
        this.nonIntersecting[16] = true;

        this.titles[17] = "Sierpinski Triangle";
        this.axioms[17] = "f";
        this.rules[17] = "f=h-f-h\nh=f+h+f";
        this.startAngles[17] = "90";
        this.turnAngles[17] = "60";
        this.scales[17] = "1.0";
        this.nonIntersecting[17] = true;

        this.titles[18] = "Space-filling Peano-Gosper curve";
        this.axioms[18] = "f";
        this.rules[18] = "f=bf+ch++h-bf--ff-ch+\nh=-bf+chh++h+bf--f-ch\na=\nb=";
        this.startAngles[18] = "0";
        this.turnAngles[18] = "60";
        this.scales[18] = "1.0";
        this.nonIntersecting[18] = false;

        this.titles[19] = "Two Y's";
        this.axioms[19] = "[f]4-f";
        this.rules[19] = "f=|[+f][-f]";
        this.startAngles[19] = "0";
        this.turnAngles[19] = "45";
        this.scales[19] = "0.667";
        this.nonIntersecting[19] = true;

        this.titles[20] = "Twig";
        this.axioms[20] = "f";
        this.rules[20] = "f=|[+f][-f]";
        this.startAngles[20] = "0";
        this.turnAngles[20] = "20";
        this.scales[20] = "0.5";
        this.nonIntersecting[20] = true;

        this.titles[21] = "Weed";
        this.axioms[21] = "f";
        this.rules[21] = "f=|[-f]|[+f][-f]f";
        this.startAngles[21] = "0";
        this.turnAngles[21] = "20";
        this.scales[21] = "0.6";
        this.nonIntersecting[21] = true;
    }
}
