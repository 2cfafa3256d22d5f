/*
 * Static facade that exposes a set of array helpers under one class. Each call is forwarded, with
 * the same arguments in the same order, to either ArraysKt___ArraysKt or ArraysKt___ArraysJvmKt,
 * and the delegate's result is returned unchanged. No checks are added here, so null arrays,
 * out-of-range indexes and exceptions behave exactly as the delegate defines.
 */
package kotlin.collections;

import java.util.List;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.jvm.JvmName;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

public final class ArraysKt extends ArraysKt___ArraysKt {
    /**
     * The private constructor stops outside instantiation, so the class is used only through its
     * static methods even though it extends ArraysKt___ArraysKt.
     */
    private ArraysKt() {}

    /**
     * The three void forwarders, this one, ely1o6p3 and egdbp90q, all go to ArraysKt___ArraysJvmKt
     * and return nothing.
     */
    public static final void dZ9y42om(int[] is, int i, int i1, int i2) {
        ArraysKt___ArraysJvmKt.dZ9y42om(is, i, i1, i2);
    }

    /**
     * Every method that takes a primitive or Object array plus one value of its element type, from
     * here through sg0k1otZ9q8j, forwards to ArraysKt___ArraysKt, not the Jvm delegate.
     */
    public static final boolean dZgi8wexjy(byte[] bs, byte b) {
        return ArraysKt___ArraysKt.dZgi8wexjy(bs, b);
    }

    public static final List ayhos(Object[] os) {
        return ArraysKt___ArraysKt.ayhos(os);
    }

    public static final IntRange wxva1zlmty7(Object[] os) {
        return ArraysKt___ArraysKt.wxva1zlmty7(os);
    }

    public static final void ely1o6p3(Object[] os, Object o, int i, int i1, int i2, Object o1) {
        ArraysKt___ArraysJvmKt.ely1o6p3(os, o, i, i1, i2, o1);
    }

    public static final int bk3s(short[] ss, short s) {
        return ArraysKt___ArraysKt.bk3s(ss, s);
    }

    /**
     * Of the three methods returning a List, only xo0k593 forwards to ArraysKt___ArraysJvmKt,
     * while ayhos and rj use ArraysKt___ArraysKt.
     */
    public static final List xo0k593(Object[] os) {
        return ArraysKt___ArraysJvmKt.xo0k593(os);
    }

    public static final int lwq204(int[] is, int i) {
        return ArraysKt___ArraysKt.lwq204(is, i);
    }

    public static final List rj(Object[] os) {
        return ArraysKt___ArraysKt.rj(os);
    }

    /**
     * The methods that return arrays, v5ntx, jdxwgZt2z, xvn0ap18 and ahrnypqkomt, all forward to
     * ArraysKt___ArraysJvmKt.
     */
    public static final Object[] v5ntx(Object[] os, Object[] os1, int i, int i1, int i2, int i3, Object o) {
        return ArraysKt___ArraysJvmKt.v5ntx(os, os1, i, i1, i2, i3, o);
    }

    public static final Object nqzdba71(Object[] os) {
        return ArraysKt___ArraysKt.nqzdba71(os);
    }

    public static final boolean Zutq(short[] ss, short s) {
        return ArraysKt___ArraysKt.Zutq(ss, s);
    }

    public static final boolean jh(Object[] os, Object o) {
        return ArraysKt___ArraysKt.jh(os, o);
    }

    public static final int rnf1iw28d0o(long[] ls, long l) {
        return ArraysKt___ArraysKt.rnf1iw28d0o(ls, l);
    }

    public static final int p5c(byte[] bs, byte b) {
        return ArraysKt___ArraysKt.p5c(bs, b);
    }

    @SinceKotlin
    public static final byte[] jdxwgZt2z(byte[] bs, byte[] bs1, int i, int i1, int i2) {
        return ArraysKt___ArraysJvmKt.jdxwgZt2z(bs, bs1, i, i1, i2);
    }

    public static final int pjlZtbr(long[] ls, long l) {
        return ArraysKt___ArraysKt.pjlZtbr(ls, l);
    }

    /**
     * All ten parameters, the Function1 included, are passed through without being read here.
     * Whatever Appendable the delegate returns is handed back.
     */
    public static final Appendable qnmc5dypbkl4(Object[] os, Appendable appendable, CharSequence sequence, CharSequence sequence1, CharSequence sequence2, int i, CharSequence sequence3, Function1 function, int i1, Object o) {
        return ArraysKt___ArraysKt.qnmc5dypbkl4(os, appendable, sequence, sequence1, sequence2, i, sequence3, function, i1, o);
    }

    public static final Object rqlzb32tfZse(Object[] os, int i) {
        return ArraysKt___ArraysKt.rqlzb32tfZse(os, i);
    }

    public static final int wps9fZoei(short[] ss, short s) {
        return ArraysKt___ArraysKt.wps9fZoei(ss, s);
    }

    public static final int y4apnwjc5(byte[] bs, byte b) {
        return ArraysKt___ArraysKt.y4apnwjc5(bs, b);
    }

    @SinceKotlin
    public static final Object[] xvn0ap18(Object[] os, Object[] os1, int i, int i1, int i2) {
        return ArraysKt___ArraysJvmKt.xvn0ap18(os, os1, i, i1, i2);
    }

    public static final boolean j8rb(int[] is, int i) {
        return ArraysKt___ArraysKt.j8rb(is, i);
    }

    public static final boolean zr(long[] ls, long l) {
        return ArraysKt___ArraysKt.zr(ls, l);
    }

    public static final char iq6b3r(char[] cs) {
        return ArraysKt___ArraysKt.iq6b3r(cs);
    }

    @PublishedApi
    @SinceKotlin
    @JvmName
    public static final Object[] ahrnypqkomt(Object[] os, int i, int i1) {
        return ArraysKt___ArraysJvmKt.ahrnypqkomt(os, i, i1);
    }

    public static final int sg0k1otZ9q8j(int[] is, int i) {
        return ArraysKt___ArraysKt.sg0k1otZ9q8j(is, i);
    }

    public static final void egdbp90q(int[] is, int i, int i1, int i2, int i3, Object o) {
        ArraysKt___ArraysJvmKt.egdbp90q(is, i, i1, i2, i3, o);
    }
}
