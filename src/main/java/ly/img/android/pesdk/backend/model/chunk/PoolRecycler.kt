/*
 * Keeps a fixed-size array of spare objects for each thread. obtain hands out a spare or builds a
 * new one, and recycle puts an object back into a free slot. obtainIn also appends the new object
 * to a chain that ends at pool.last, wrapping Bitmap and Rect in RecyclerMark objects.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect
import ly.img.android.opengl.canvas.GlMakeCurrent

open class PoolRecycler<T> @JvmOverloads constructor(size: Int = 80, private val creator: () -> T) : StaticRecycleMethods<T> {
    // Every thread gets its own pool of reusable objects.
    @Suppress("UNCHECKED_CAST")
    private val reusePool: Array<T?> by GlMakeCurrent.ThreadBound {
        arrayOfNulls<Any?>(size) as Array<T?>
    }

    /**
     * Takes the first filled slot: for the pool [null, A, B] it returns A and leaves [null, null,
     * B].
     */
    override fun obtain(): T {
        reusePool.run {
            for (i in indices) {
                if (get(i) != null) {
                    val obj = get(i)
                    // Emptying the slot stops the same object from being handed out twice.
                    this[i] = null
                    if (obj is Resettable) obj.reset()
                    return@obtain obj!!
                }
            }
        }
        // Runs when every slot is empty, and always when size is 0.
        return creator.invoke()
    }

    /**
     * The object is linked after pool.last and then becomes the new pool.last.
     */
    fun obtainIn(pool: RecyclerMark): T {
        return obtain().also {
            when (it) {
                is Recyclable -> {
                    pool.last.alsoRecyclable = it
                    pool.last = it
                }
                is Bitmap     -> {
                    val markOfBitmap = RecyclerMark.obtain().also { mark ->
                        mark.wrappedObj = it
                    }
                    pool.last.alsoRecyclable = markOfBitmap
                    pool.last = markOfBitmap
                }
                is Rect       -> {
                    val markOfRect = RecyclerMark.obtain().also { mark ->
                        mark.wrappedObj = it
                    }
                    pool.last.alsoRecyclable = markOfRect
                    pool.last = markOfRect
                }
                else          -> {
                    // For any other type the object has already been obtained, and it is not
                    // returned to the pool.
                    throw NotImplementedError("Obtain with pool not supported for class:${(it ?: Unit).javaClass}")
                }
            }
        }
    }

    fun wastedObjectDetected(obj: T) {

    }

    override fun recycle(obj: T) {
        val reusePool = reusePool
        if (obj is Recyclable) {
            val alsoRecyclable = obj.alsoRecyclable
            // The link is cleared before the follower is recycled, so a reused object carries no
            // stale chain.
            obj.alsoRecyclable = null
            alsoRecyclable?.recycle()
            obj.onRecycle()
        }
        reusePool.run {
            for (i in indices) {
                if (get(i) == null) {
                    this[i] = obj
                    // When every slot is full, nothing is stored and the object is dropped.
                    return
                }
            }
        }
    }
}
