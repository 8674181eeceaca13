// Reaches internal stdlib and coroutines helpers.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.util

import android.graphics.Canvas
import android.net.Uri
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzbbk
import java.io.File
import java.util.LinkedHashMap
import kotlin.KotlinNothingValueException
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.coroutines.flow.noImpl

/**
 * Result(o).throwOnFailure() rethrows if o wraps a failure; otherwise a fresh IntRef is returned,
 * starting at 0.
 */
fun newIntRef(o: Any?): Ref.IntRef {
    Result<Any?>(o).throwOnFailure()
    return Ref.IntRef()
}

/**
 * Same failure check as newIntRef; the returned ref's element starts as null.
 */
fun <T> newObjectRef(o: Any?): Ref.ObjectRef<T> {
    Result<Any?>(o).throwOnFailure()
    return Ref.ObjectRef()
}

/**
 * The markers bracket the restore as an inlined finally block, so it runs on both normal and
 * exceptional exit.
 */
fun restoreCanvasToCount(finallyDepth: Int, canvas: Canvas, count: Int, finallyEndDepth: Int) {
    InlineMarker.finallyStart(finallyDepth)
    canvas.restoreToCount(count)
    InlineMarker.finallyEnd(finallyEndDepth)
}

fun appendHexAndString(i: Int, builder: StringBuilder, s: String) {
    builder.append(Integer.toHexString(i))
    builder.append(s)
}

/**
 * A null e cancels the channel without a cause; a non-null e becomes the cancellation cause.
 */
fun <E> cancelConsumedChannel(finallyDepth: Int, channel: ReceiveChannel<E>, e: Throwable?, finallyEndDepth: Int) {
    InlineMarker.finallyStart(finallyDepth)
    channel.cancelConsumed(e)
    InlineMarker.finallyEnd(finallyEndDepth)
}

/**
 * The tag is the last argument, s1; the message is s followed by i, e.g. ("count=", 3, "Tag") logs
 * "count=3".
 */
fun logDebugConcat(s: String, i: Int, s1: String) {
    Log.d(s1, s + i)
}

fun appendFourStrings(builder: StringBuilder, s: String, s1: String, s2: String, s3: String) {
    builder.append(s)
    builder.append(s1)
    builder.append(s2)
    builder.append(s3)
}

/**
 * With i = 2, "clip.MP4" against ".mp4" is false whatever z says.
 */
fun fileNameEndsWith(file: File, s: String, s1: String, z: Boolean, i: Int, o: Any?): Boolean {
    val name = file.name
    // Bit 2 of the mask selects the default ignoreCase = false.
    return name.endsWith(s1, if ((i and 2) != 0) false else z)
}

/**
 * (2 + 3) * 4 + 1 = 21; overflow wraps silently.
 */
fun addMultiplyAdd(i: Int, i2: Int, i5: Int, i6: Int): Int {
    return ((i + i2) * i5) + i6
}

/**
 * Multiplying before dividing keeps precision: (7 * 3) / 2 + 1 = 11. A zero i3 throws
 * ArithmeticException.
 */
fun multiplyDivideAdd(i: Int, i2: Int, i3: Int, i4: Int): Int {
    return (((i * i2) / i3) + i4)
}

/**
 * The returned exception has no message or cause; s and e only reach zzbbk.zzg.
 */
fun createRemoteException(s: String, e: Throwable): RemoteException {
    zzbbk.zzg(s, e)
    return RemoteException()
}

/**
 * The parcel is recycled here, so callers must not read it again. A null binder yields null.
 */
fun readBinderWrapper(parcel: Parcel): IObjectWrapper? {
    val wrapper: IObjectWrapper? = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return wrapper
}

fun <R> mapCharAt(charSequence: CharSequence, index: Int, lambda: (Char) -> R): R {
    return lambda(charSequence[index])
}

/**
 * i is the builder's initial capacity, not text: (16, "id=", 5) gives "id=5".
 */
fun buildStringWithInts(i: Int, s: String, i2: Int): String {
    return StringBuilder(i).append(s).append(i2).toString()
}

/**
 * d is in radians: d = 0, d2 = 2, d3 = 5 gives 3.0.
 */
fun subtractCosineScaled(d: Double, d2: Double, d3: Double): Double {
    return d3 - (cos(d) * d2)
}

fun addSineScaled(d: Double, d2: Double, d3: Double): Double {
    return (sin(d) * d2) + d3
}

/**
 * i is only the initial capacity and is never appended.
 */
fun concatWithInts(i: Int, s: String, i2: Int, s1: String, i3: Int): String {
    return StringBuilder(i).append(s).append(i2).append(s1).append(i3).toString()
}

/**
 * Negative values print as two's complement, e.g. -1 gives "ffffffff". The whole builder is
 * returned.
 */
fun appendHexToString(i: Int, builder: StringBuilder): String {
    builder.append(Integer.toHexString(i))
    return builder.toString()
}

fun appendViewValue(view: RecyclerView, builder: StringBuilder): String {
    builder.append(view)
    return builder.toString()
}

fun concatInt(s: String, i: Int): String {
    return s + i
}

fun concatIntBetween(s: String, i: Int, s2: String): String {
    return s + i + s2
}

fun concatLong(s: String, j: Long): String {
    return s + j
}

fun concatUri(s: String, uri: Uri): String {
    return s + uri
}

fun concatFragment(s: String, fragment: Fragment, s2: String): String {
    return s + fragment + s2
}

fun concatObject(s: String, any: Any?): String {
    return s + any
}

fun concatStrings(s: String, s2: String): String {
    return s + s2
}

/**
 * (5 - 3) * 2 + 1 = 5.
 */
fun lerpScaled(f: Float, f2: Float, f3: Float, f4: Float): Float {
    return ((f - f2) * f3) + f4
}

fun joinThreeStrings(s: String, s2: String, s3: String): String {
    return s + s2 + s3
}

/**
 * Returns the builder's entire contents, not just the appended part.
 */
fun appendIntAndString(builder: StringBuilder, i: Int, s: String): String {
    builder.append(i)
    builder.append(s)
    return builder.toString()
}

fun appendTwoAndString(builder: StringBuilder, s: String, s2: String): String {
    builder.append(s)
    builder.append(s2)
    return builder.toString()
}

fun appendThreeAndString(builder: StringBuilder, s: String, s2: String, s3: String): String {
    builder.append(s)
    builder.append(s2)
    builder.append(s3)
    return builder.toString()
}

fun appendFourAndString(builder: StringBuilder, s: String, s2: String, s3: String, s4: String): String {
    builder.append(s)
    builder.append(s2)
    builder.append(s3)
    builder.append(s4)
    return builder.toString()
}

fun newBuilderFrom(s: String): StringBuilder {
    return StringBuilder().append(s)
}

fun newBuilderWithInt(s: String, i: Int, s2: String): StringBuilder {
    return StringBuilder().append(s).append(i).append(s2)
}

fun newBuilderFromTwo(s: String, s2: String): StringBuilder {
    return StringBuilder().append(s).append(s2)
}

fun newBuilderFromThree(s: String, s2: String, s3: String): StringBuilder {
    return StringBuilder().append(s).append(s2).append(s3)
}

/**
 * An existing list for the key is replaced, but the key keeps its original iteration position.
 */
fun putNewLinkedList(linkedHashMap: LinkedHashMap<Any?, ArrayList<Any?>>, any: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    linkedHashMap.put(any, list)
    return list
}

fun sumFour(i: Int, i2: Int, i3: Int, i4: Int): Int {
    return i + i2 + i3 + i4
}

fun putNewList(map: MutableMap<Any?, ArrayList<Any?>>, any: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(any, list)
    return list
}

/**
 * noImpl() throws, so the return is never reached and only satisfies the type.
 */
fun throwNoImpl(): KotlinNothingValueException {
    noImpl()
    return KotlinNothingValueException()
}
