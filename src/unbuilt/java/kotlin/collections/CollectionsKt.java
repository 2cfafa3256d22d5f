/*
 * Static facade that gathers list, collection, iterable and set helpers behind one class by
 * forwarding each call to one of six delegates. These are CollectionsKt__MutableCollectionsJVMKt,
 * CollectionsKt__CollectionsJVMKt, CollectionsKt__MutableCollectionsKt,
 * CollectionsKt__IterablesKt, CollectionsKt__CollectionsKt and CollectionsKt___CollectionsKt. Each
 * method passes its arguments in the same order and returns the delegate's result as is, so empty,
 * null or failing input behaves as the delegate defines. Watch the double versus triple
 * underscore: ___CollectionsKt is also the superclass, while __CollectionsKt is a separate class.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.WasExperimental;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    /**
     * The private constructor keeps the class from being instantiated from outside, so it is
     * reached only through its static methods.
     */
    private CollectionsKt() {}

    /**
     * Zutq and l0ajtcek3gfo are the only forwarders to CollectionsKt__MutableCollectionsJVMKt, and
     * both return nothing.
     */
    public static final void Zutq(List list) {
        CollectionsKt__MutableCollectionsJVMKt.Zutq(list);
    }

    public static final List jdxwgZt2z(Object o) {
        return CollectionsKt__CollectionsJVMKt.jdxwgZt2z(o);
    }

    public static final boolean wxva1zlmty7(Collection collection, Iterable iterable) {
        return CollectionsKt__MutableCollectionsKt.wxva1zlmty7(collection, iterable);
    }

    @PublishedApi
    public static final int zr(Iterable iterable, int i) {
        // zr is the only call routed to CollectionsKt__IterablesKt. Its Iterable and int go
        // through unchanged.
        return CollectionsKt__IterablesKt.zr(iterable, i);
    }

    /**
     * j8rb and ear76j5 take no arguments and return nothing. A call here just runs the method of
     * the same name in CollectionsKt__CollectionsKt.
     */
    @PublishedApi
    @SinceKotlin
    public static final void j8rb() {
        CollectionsKt__CollectionsKt.j8rb();
    }

    public static final Object ayhos(List list) {
        return CollectionsKt___CollectionsKt.ayhos(list);
    }

    public static final Object qnmc5dypbkl4(List list) {
        return CollectionsKt___CollectionsKt.qnmc5dypbkl4(list);
    }

    public static final void l0ajtcek3gfo(List list, Comparator comparator) {
        CollectionsKt__MutableCollectionsJVMKt.l0ajtcek3gfo(list, comparator);
    }

    public static final List ahrnypqkomt() {
        return CollectionsKt__CollectionsKt.ahrnypqkomt();
    }

    public static final Set Zhzfa(Iterable iterable) {
        return CollectionsKt___CollectionsKt.Zhzfa(iterable);
    }

    @PublishedApi
    @SinceKotlin
    public static final List xo0k593(int i) {
        return CollectionsKt__CollectionsJVMKt.xo0k593(i);
    }

    /**
     * The varargs methods xvn0ap18, egdbp90q and ely1o6p3 pass along the very array they receive,
     * without copying it here. xvn0ap18 is declared to return an ArrayList, and the other two
     * return a List.
     */
    public static final ArrayList xvn0ap18(Object... os) {
        return CollectionsKt__CollectionsKt.xvn0ap18(os);
    }

    public static final long[] m2jrnp5bfcd8(Collection collection) {
        return CollectionsKt___CollectionsKt.m2jrnp5bfcd8(collection);
    }

    public static final List nqzdba71(Collection collection, Object o) {
        return CollectionsKt___CollectionsKt.nqzdba71(collection, o);
    }

    public static final List dZgi8wexjy(List list) {
        return CollectionsKt__CollectionsKt.dZgi8wexjy(list);
    }

    public static final Collection uh9xz4r3160(Iterable iterable) {
        return CollectionsKt__MutableCollectionsKt.uh9xz4r3160(iterable);
    }

    public static final int bj103(List list) {
        return CollectionsKt__CollectionsKt.bj103(list);
    }

    @PublishedApi
    @SinceKotlin
    public static final void ear76j5() {
        CollectionsKt__CollectionsKt.ear76j5();
    }

    public static final List egdbp90q(Object... os) {
        return CollectionsKt__CollectionsKt.egdbp90q(os);
    }

    public static final Object r8kmc(List list) {
        return CollectionsKt___CollectionsKt.r8kmc(list);
    }

    public static final List a0ugts(Iterable iterable) {
        return CollectionsKt___CollectionsKt.a0ugts(iterable);
    }

    public static final Object y4v5(Iterable iterable) {
        return CollectionsKt___CollectionsKt.y4v5(iterable);
    }

    public static final IntRange dZ9y42om(Collection collection) {
        return CollectionsKt__CollectionsKt.dZ9y42om(collection);
    }

    public static final boolean j7c8vr(Iterable iterable, Function1 function) {
        return CollectionsKt__MutableCollectionsKt.j7c8vr(iterable, function);
    }

    public static final int y4apnwjc5(List list, Object o) {
        return CollectionsKt___CollectionsKt.y4apnwjc5(list, o);
    }

    @SinceKotlin
    @WasExperimental
    public static final Object p5c(List list) {
        return CollectionsKt__MutableCollectionsKt.p5c(list);
    }

    public static final List n2sgw0debZ(Collection collection) {
        return CollectionsKt___CollectionsKt.n2sgw0debZ(collection);
    }

    /**
     * bk3s and sg0k1otZ9q8j take the same eight trailing parameters. bk3s returns a String, while
     * sg0k1otZ9q8j also takes an Appendable after the Iterable and returns whatever Appendable the
     * delegate gives back.
     */
    public static final String bk3s(Iterable iterable, CharSequence sequence, CharSequence sequence1, CharSequence sequence2, int i, CharSequence sequence3, Function1 function, int i1, Object o) {
        return CollectionsKt___CollectionsKt.bk3s(iterable, sequence, sequence1, sequence2, i, sequence3, function, i1, o);
    }

    public static final Appendable sg0k1otZ9q8j(Iterable iterable, Appendable appendable, CharSequence sequence, CharSequence sequence1, CharSequence sequence2, int i, CharSequence sequence3, Function1 function, int i1, Object o) {
        return CollectionsKt___CollectionsKt.sg0k1otZ9q8j(iterable, appendable, sequence, sequence1, sequence2, i, sequence3, function, i1, o);
    }

    public static final Sequence jhyxa(Iterable iterable) {
        return CollectionsKt___CollectionsKt.jhyxa(iterable);
    }

    @PublishedApi
    @SinceKotlin
    public static final List g2t(List list) {
        return CollectionsKt__CollectionsJVMKt.g2t(list);
    }

    public static final List ely1o6p3(Object... os) {
        return CollectionsKt__CollectionsKt.ely1o6p3(os);
    }

    @SinceKotlin
    public static final Comparable iq6b3r(Iterable iterable) {
        return CollectionsKt___CollectionsKt.iq6b3r(iterable);
    }

    public static final List ij3gol80fve9(Iterable iterable, int i) {
        return CollectionsKt___CollectionsKt.ij3gol80fve9(iterable, i);
    }
}
