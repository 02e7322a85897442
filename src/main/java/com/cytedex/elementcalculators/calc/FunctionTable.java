/*
 * Static lookup table that pairs function names as typed with integer codes and a flag word, built
 * once when the class is first initialised. The codes rise in steps of ten in table order, from
 * 0xa to 0x1c2. The one exception is "Γ", which repeats gamma's 0x96, so a name-to-code lookup is
 * many-to-one: 46 names map to 45 codes. Only diff, lim, eval, fzero, integ and sum set flags to
 * 1; every other entry gets 0 from the two-argument constructor.
 */
package com.cytedex.elementcalculators.calc;

class FunctionTable {
    /**
     * final fixes only the array reference: the entries and their fields stay writable to any code
     * in this package.
     */
    static final FunctionEntry functions[];

    /**
     * Plain holder with package-private, non-final fields, so every name, code and flag word can
     * still be changed after the table is built.
     */
    static class FunctionEntry {

        String name;  //函数名称（普通）
        int code;  //函数名称（编码）
        int flags; //标记

        /**
         * Two-argument form for the common case, leaving flags at 0.
         */
        FunctionEntry(String fName, int fCode) {
            name = fName;
            code = fCode;
            flags = 0;
        }

        FunctionEntry(String fName, int fCode, int fFlags) {
            name = fName;
            code = fCode;
            flags = fFlags;
        }
    }

    static {
        //静态初始值设定值
        functions = new FunctionEntry[]{
                new FunctionEntry("exp", 0xa),
                new FunctionEntry("ln", 0x14),
                new FunctionEntry("re", 0x1e),
                new FunctionEntry("im", 0x28),
                new FunctionEntry("sqrt", 0x32),
                new FunctionEntry("abs", 0x3c),
                new FunctionEntry("norm", 0x46),
                new FunctionEntry("arg", 0x50),
                new FunctionEntry("sin", 0x5a),
                new FunctionEntry("cos", 0x64),
                new FunctionEntry("tan", 0x6e),
                new FunctionEntry("asin", 0x78),
                new FunctionEntry("acos", 0x82),
                new FunctionEntry("atan", 0x8c),
                new FunctionEntry("gamma", 0x96),
                new FunctionEntry("\u0393", 0x96),
                new FunctionEntry("floor", 0xa0),
                new FunctionEntry("ceil", 0xaa),
                new FunctionEntry("reg", 0xb4),
                new FunctionEntry("conj", 0xbe),
                new FunctionEntry("rand", 0xc8),
                new FunctionEntry("round", 0xd2),
                new FunctionEntry("diff", 0xdc, 1),
                new FunctionEntry("lim", 0xe6, 1),
                new FunctionEntry("eval", 0xf0, 1),
                new FunctionEntry("fzero", 0xfa, 1),
                new FunctionEntry("integ", 0x104, 1),
                new FunctionEntry("sum", 0x10e, 1),
                new FunctionEntry("perm", 0x118),
                new FunctionEntry("comb", 0x122),
                new FunctionEntry("prec", 0x12c),
                new FunctionEntry("base", 0x136),
                new FunctionEntry("cbrt", 0x140),
                new FunctionEntry("lg", 0x14a),
                new FunctionEntry("max", 0x154),
                new FunctionEntry("min", 0x15e),
                new FunctionEntry("fact", 0x168),
                new FunctionEntry("prime", 0x172),
                new FunctionEntry("isPrime", 0x17c),
                new FunctionEntry("gcd", 0x186),
                new FunctionEntry("lcm", 0x190),
                new FunctionEntry("log", 0x19a),
                new FunctionEntry("sign", 0x1a4),
                new FunctionEntry("randInt", 0x1ae),
                new FunctionEntry("remn", 0x1b8),
                new FunctionEntry("root", 0x1c2)
        };
    }
}
