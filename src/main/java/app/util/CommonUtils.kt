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
 * Result(result).throwOnFailure() rethrows if result wraps a failure; otherwise a fresh IntRef is
 * returned, starting at 0.
 */
fun newIntRef(result: Any?): Ref.IntRef {
    Result<Any?>(result).throwOnFailure()
    return Ref.IntRef()
}

/**
 * Same failure check as newIntRef; the returned ref's element starts as null.
 */
fun <T> newObjectRef(result: Any?): Ref.ObjectRef<T> {
    Result<Any?>(result).throwOnFailure()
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

fun appendHexAndString(value: Int, builder: StringBuilder, suffix: String) {
    builder.append(Integer.toHexString(value))
    builder.append(suffix)
}

/**
 * A null cause cancels the channel without a cause; a non-null one becomes the cancellation cause.
 */
fun <E> cancelConsumedChannel(finallyDepth: Int, channel: ReceiveChannel<E>, cause: Throwable?, finallyEndDepth: Int) {
    InlineMarker.finallyStart(finallyDepth)
    channel.cancelConsumed(cause)
    InlineMarker.finallyEnd(finallyEndDepth)
}

/**
 * The tag is the last argument; the message is message followed by value, e.g. ("count=", 3, "Tag")
 * logs "count=3".
 */
fun logDebugConcat(message: String, value: Int, tag: String) {
    Log.d(tag, message + value)
}

fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * With mask = 2, "clip.MP4" against ".mp4" is false whatever ignoreCase says.
 */
fun fileNameEndsWith(file: File, s: String, suffix: String, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean {
    val name = file.name
    // Bit 2 of the mask selects the default ignoreCase = false.
    return name.endsWith(suffix, if ((mask and 2) != 0) false else ignoreCase)
}

/**
 * (2 + 3) * 4 + 1 = 21; overflow wraps silently.
 */
fun addMultiplyAdd(a: Int, b: Int, factor: Int, offset: Int): Int {
    return ((a + b) * factor) + offset
}

/**
 * Multiplying before dividing keeps precision: (7 * 3) / 2 + 1 = 11. A zero divisor throws
 * ArithmeticException.
 */
fun multiplyDivideAdd(a: Int, b: Int, divisor: Int, offset: Int): Int {
    return (((a * b) / divisor) + offset)
}

/**
 * The returned exception has no message or cause; message and cause only reach zzbbk.zzg.
 */
fun createRemoteException(message: String, cause: Throwable): RemoteException {
    zzbbk.zzg(message, cause)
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
 * capacity is the builder's initial capacity, not text: (16, "id=", 5) gives "id=5".
 */
fun buildStringWithInts(capacity: Int, text: String, value: Int): String {
    return StringBuilder(capacity).append(text).append(value).toString()
}

/**
 * angle is in radians: angle = 0, scale = 2, value = 5 gives 3.0.
 */
fun subtractCosineScaled(angle: Double, scale: Double, value: Double): Double {
    return value - (cos(angle) * scale)
}

fun addSineScaled(angle: Double, scale: Double, offset: Double): Double {
    return (sin(angle) * scale) + offset
}

/**
 * capacity is only the initial capacity and is never appended.
 */
fun concatWithInts(capacity: Int, first: String, firstValue: Int, second: String, secondValue: Int): String {
    return StringBuilder(capacity).append(first).append(firstValue).append(second).append(secondValue).toString()
}

/**
 * Negative values print as two's complement, e.g. -1 gives "ffffffff". The whole builder is
 * returned.
 */
fun appendHexToString(value: Int, builder: StringBuilder): String {
    builder.append(Integer.toHexString(value))
    return builder.toString()
}

fun appendViewValue(view: RecyclerView, builder: StringBuilder): String {
    builder.append(view)
    return builder.toString()
}

fun concatInt(text: String, value: Int): String {
    return text + value
}

fun concatIntBetween(prefix: String, value: Int, suffix: String): String {
    return prefix + value + suffix
}

fun concatLong(text: String, value: Long): String {
    return text + value
}

fun concatUri(text: String, uri: Uri): String {
    return text + uri
}

fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
    return prefix + fragment + suffix
}

fun concatObject(text: String, value: Any?): String {
    return text + value
}

fun concatStrings(first: String, second: String): String {
    return first + second
}

/**
 * (5 - 3) * 2 + 1 = 5.
 */
fun lerpScaled(value: Float, start: Float, scale: Float, offset: Float): Float {
    return ((value - start) * scale) + offset
}

fun joinThreeStrings(first: String, second: String, third: String): String {
    return first + second + third
}

/**
 * Returns the builder's entire contents, not just the appended part.
 */
fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendTwoAndString(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendThreeAndString(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

fun appendFourAndString(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
    return builder.toString()
}

fun newBuilderFrom(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun newBuilderWithInt(prefix: String, value: Int, suffix: String): StringBuilder {
    return StringBuilder().append(prefix).append(value).append(suffix)
}

fun newBuilderFromTwo(first: String, second: String): StringBuilder {
    return StringBuilder().append(first).append(second)
}

fun newBuilderFromThree(first: String, second: String, third: String): StringBuilder {
    return StringBuilder().append(first).append(second).append(third)
}

/**
 * An existing list for the key is replaced, but the key keeps its original iteration position.
 */
fun putNewLinkedList(linkedHashMap: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    linkedHashMap.put(key, list)
    return list
}

fun sumFour(a: Int, b: Int, c: Int, d: Int): Int {
    return a + b + c + d
}

fun putNewList(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

/**
 * noImpl() throws, so the return is never reached and only satisfies the type.
 */
fun throwNoImpl(): KotlinNothingValueException {
    noImpl()
    return KotlinNothingValueException()
}
