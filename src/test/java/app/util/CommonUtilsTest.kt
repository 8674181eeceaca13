/*
 * The suppression lets this file call app.util helpers that are not normally visible from here. A
 * single test gives each helper a small known input and checks the result. Each call is
 * independent of the others except where objects (a canvas, a channel, a map) are built first for
 * a helper to act on.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcel
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    /** The helpers give what their comments say. */
    @Test
    fun helpersGiveWhatTheirCommentsSay() {
        val failure = IllegalStateException("failed")
        // Passing what createFailure returns makes newIntRef throw the exact exception it was
        // given.
        assertSame(failure, assertThrows(IllegalStateException::class.java) { newIntRef(createFailure(failure)) })
        // For a non-failure value, the new IntRef holds 0 and the new ObjectRef holds null.
        assertEquals(0, newIntRef("ok").element)
        assertNull(newObjectRef<String>("ok").element)

        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // save() returns the count from before it saves, so after two saves, restoring to count
        // brings saveCount back to that first value.
        val count = canvas.save()
        canvas.save()
        restoreCanvasToCount(0, canvas, count, 0)
        assertEquals(count, canvas.saveCount)

        val channel = Channel<Int>()
        cancelConsumedChannel(0, channel, null, 0)
        assertTrue(channel.isClosedForReceive)

        logDebugConcat("count=", 3, "Tag")
        assertEquals("count=3", ShadowLog.getLogsForTag("Tag").last().msg)
        // Only the fifth argument differs: with 0, clip.MP4 matches .mp4 regardless of case; with
        // 2, the call gives false.
        assertFalse(fileNameEndsWith(File("clip.MP4"), "", ".mp4", true, 2, null))
        assertTrue(fileNameEndsWith(File("clip.MP4"), "", ".mp4", true, 0, null))
        // Traced: (2 + 3) × 4 + 1 = 21.
        assertEquals(21, addMultiplyAdd(2, 3, 4, 1))
        // Traced with integer division: 7 × 3 = 21, 21 / 2 = 10, 10 + 1 = 11; a divisor of 0
        // throws ArithmeticException.
        assertEquals(11, multiplyDivideAdd(7, 3, 2, 1))
        assertThrows(ArithmeticException::class.java) { multiplyDivideAdd(7, 3, 0, 1) }
        // The exception built keeps neither the message nor the cause passed in.
        createRemoteException("lost", Exception("cause")).let { assertNull(it.message); assertNull(it.cause) }
        val parcel = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        assertNull(readBinderWrapper(parcel))
        assertEquals("id=5", buildStringWithInts(16, "id=", 5))
        assertEquals(3.0, subtractCosineScaled(0.0, 2.0, 5.0), 0.0)
        assertEquals("a1b2", concatWithInts(99, "a", 1, "b", 2))
        // −1 as a 32-bit two's-complement value prints as eight hex f digits.
        assertEquals("x=ffffffff", appendHexToString(-1, StringBuilder("x=")))
        assertEquals(5f, lerpScaled(5f, 3f, 2f, 1f), 0f)
        assertEquals("ab1c", appendIntAndString(StringBuilder("ab"), 1, "c"))

        val map = linkedMapOf<Any?, ArrayList<Any?>>("a" to arrayListOf<Any?>(1), "b" to arrayListOf())
        // The existing key's list is replaced by a new empty one, and the key keeps its place
        // ahead of "b".
        val fresh = putNewLinkedList(map, "a")
        assertEquals(listOf("a", "b"), map.keys.toList())
        assertSame(fresh, map["a"])
        assertTrue(fresh.isEmpty())
        assertThrows(UnsupportedOperationException::class.java) { throwNoImpl() }
    }
}
