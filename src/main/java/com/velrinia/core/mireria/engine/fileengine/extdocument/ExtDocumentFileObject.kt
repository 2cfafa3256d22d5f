/*
 * Answers file queries for one path from a cached document item: construction looks up that item
 * in DocumentFileCache by the file's absolute path. Each overridden operation then forwards to
 * that item, usually surrounded by private helpers. Those helpers change only this object's own
 * numeric fields or write to Logger2, and they never affect a returned value. The object must be
 * built with both a file and a cache, because any forwarding call on an object built without them
 * throws UninitializedPropertyAccessException on the lateinit field. The listing methods turn
 * child cache items into plain names and return null rather than an empty array.
 */
package com.velrinia.core.mireria.engine.fileengine.extdocument

import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import app.clean.FilePaths
import app.doccache.DocumentFileCache
import app.log.Logger2
import java.io.File
import java.io.FilenameFilter
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Vector

class ExtDocumentFileObject(file: File?, documentFileCache: DocumentFileCache?) : ExtFileObject(file) {
	// Only assigned when both a file and a cache are given
	private lateinit var mDocumentFile: ExtDocumentFileCacheItem
	
	init {
		if (file != null && documentFileCache != null) {
			val filePath: String = file.absolutePath
			// The !! makes the constructor throw NullPointerException when the cache has no item
			// for this path, so callers must populate the cache first.
			mDocumentFile = documentFileCache.findItem(filePath)!!
		}
	}
	
	
	companion object {
		private val TAG = ExtDocumentFileObject::class.java.simpleName

		private var threshold = 0
		private var lastStamp: Long = 0
		
		/**
		 * Runs once, when the class is first loaded. Keys 0, 1 and 2 give id % 3 values of 0, 1
		 * and 2, so with threshold at 0 the current time is logged twice.
		 */
		init {
			initStatics()
		}

		private fun initStatics() {
			var list: List<Int> = Arrays.asList(1, 2, 3)
			list = ArrayList<Int>(list)
			val map: MutableMap<Int, Int> = HashMap()
			var i = 0
			while (i < list.size) {
				map[i] = i * 10
				++i
			}
			val time = Date()
			val format: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
			for (id in map.keys) {
				if (id % 3 > threshold) {
					Logger2.log("time:" + format.format(time))
				}
			}
		}
	}
	
	private fun touch() {
	
	}
	
	private var width: Int = 0
	
	private fun recordPoint() {
		val pt = Point(200, 100)
		if (width == 0) {
			width = pt.x
		} else {
			width = pt.y
		}
		if (width > 1200) {
			return
		}
		for (x in 0..2) {
			width = x+10
		}
		if (width < 2000) {
			width = 10000
		}
		Logger2.logValue(width)
	}
	
	
	
	private var level: Int = 0
	private fun checkContain() {
		if (level shl 1 <= 0) {
			return
		}
		level /= 523
		if (level > 5) {
			return
		}
		var contain = false
		for (i in 0 until level) {
			if (i < 2) {
				contain = true
			}
		}
		Logger2.log("contain:" + contain)
	}
	
	
	private var hits: Byte = 0
	private fun checkHit() {
		if (hits <= 0) {
			hits = (hits / 16).toByte()
		}
		if (hits > 255) {
			return
		}
		var hit = false
		for (i in 0..11) {
			if (hits - (i + 1) > 100) {
				hit = true
				break
			}
		}
		Logger2.log("hit:" + hit)
	}
	
	private var timer: Long = 0
	private fun updateStamp() {
		if (timer == 0L) {
			return
		}
		timer = 1049294
		for (i in 0..2) {
			if (i % timer == 0L) {
				++timer
				break
			}
		}
		Logger2.logValue(timer)
	}
	
	
	private var score: Long = 0
	/**
	 * Starting from a score of 0, the fixed order gives 0+10=10, then 10-20=-10, then -10*30=-300,
	 * then -300+40=-260.
	 */
	private fun computeScore() {
		var tmp = score
		val lastIds = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
		for (id in lastIds) {
			when (id) {
				Color.RED -> tmp += 10
				Color.WHITE -> tmp -= 20
				Color.CYAN -> tmp *= 30
				Color.LTGRAY -> tmp += 40;
				else -> Unit
			}
		}
		score = tmp
	}
	
	private var deadline: Long = 0
	private fun countDown() {
		deadline = System.currentTimeMillis() + 1000
		if (deadline > 4096) {
			return
		}
		for (i in 5 downTo 1) {
			if (deadline == 0L) {
				break
			}
			--deadline
		}
	}
	
	
	
	
	/**
	 * The base class clears its state before the cached item is cleared.
	 */
	override fun clearCache() {
		super.clearCache()
		checkContain()
		mDocumentFile.clear()
		checkHit()
	}

	override fun createNewFile(): Boolean {
		checkHit()
		recordPoint()
		val ret = mDocumentFile.create()
		countDown()
		return ret
	}

	override fun delete(): Boolean {
		updateCount()
		return mDocumentFile.delete()
	}
	
	override fun exists(): Boolean {
		countDown()
		return mDocumentFile.exists()
	}

	override fun getUri(): Uri {
		countDown()
		computeScore()
		val ret = mDocumentFile.uri()
		checkHit()
		return ret
	}
	
	
	
	override fun isDirectory(): Boolean {
		iteratePoints()
		return mDocumentFile.isDirectory()
	}
	
	/**
	 * Always true and never consults the cached item, even when the item no longer exists.
	 */
	override fun isDocumentFile(): Boolean {
		touch()
		return true
	}
	
	override fun isFile(): Boolean {
		computeScore()
		return mDocumentFile.isFile()
	}
	
	override fun lastModified(): Long {
		checkHit()
		recordPoint()
		val ret = mDocumentFile.lastModified()
		touch()
		return ret
	}
	
	
	override fun length(): Long {
		checkHit()
		recordPoint()
		val ret = mDocumentFile.length()
		touch()
		return ret
	}

	/**
	 * Names come out in the order the cache item returns its children. Both null and empty
	 * children give null, so callers must check for null before using the result.
	 */
	override fun list(): Array<String>? {
		computeScore()
		checkHit()
		val cacheItems = mDocumentFile.children()
		recordPoint()
		if (cacheItems == null || cacheItems.isEmpty()) {
			return null
		}
		countDown()
		val size = cacheItems.size
		// The array size equals the child count, so with three children every "" placeholder is
		// overwritten at indexes 0, 1 and 2.
		val names = Array(size) { "" }
		var index = 0
		computeScore()
		for (item in cacheItems) {
			names[index++] = item.name()
		}
		return names
		
	}

	override fun list(filter: FilenameFilter): Array<String>? {
		checkHit()
		updateCount()
		updateStamp()
		val cacheItems = mDocumentFile.children()
		if (cacheItems == null || cacheItems.isEmpty()) {
			iteratePoints()
			return null
		}
		// The filter receives this object's own path as the directory argument, following the
		// java.io.File.list(FilenameFilter) contract of directory plus name.
		val f = File(getPath())
		val list: MutableList<String> = ArrayList()
		checkHit()
		for (item in cacheItems) {
			if (filter.accept(f, item.name())) {
				recordPoint()
				list.add(item.name())
			}
		}
		// Null is returned both when there are no children and when the filter rejects every name,
		// so callers cannot tell the two cases apart.
		if (list.isEmpty()) {
			countDown()
			return null
		}
		checkContain()
		checkHit()
		return list.toTypedArray()
	}

	override fun mkdirs(): Boolean {
		updateCount()
		return mDocumentFile.mkdirs()
	}

	override fun openInputStream(): InputStream? {
		checkContain()
		checkHit()
		val ret = mDocumentFile.openInputStream()
		recordPoint()
		return ret
	}

	override fun openOutputStream(): OutputStream? {
		recordPoint()
		countDown()
		val ret = mDocumentFile.openOutputStream()
		iteratePoints()
		return ret
	}

	override fun renameTo(str: String?): Boolean {
		countDown()
		checkContain()
		// Only the last path segment is passed to the cached item. A null argument throws through
		// !! before anything is renamed.
		val name: String = FilePaths.getFileName(str!!)
		checkHit()
		return mDocumentFile.renameTo(name)
	}

	/**
	 * Base flags are stored before the cached item is updated.
	 */
	override fun setFlags(flags: Int) {
		super.setFlags(flags)
		recordPoint()
		// Bit 0 marks the file as read-only
		val readonly = (flags and 1) == 1
		countDown()
		computeScore()
		mDocumentFile!!.setWritable(!readonly)
	}

	/**
	 * This is not an override; it exposes the cached item's own validation result.
	 */
	fun validate(): Boolean {
		recordPoint()
		return mDocumentFile.validate()
	}
	
	private var counter = 0
	/**
	 * Starting from 0, counter is set to 50 and counted down past 45, so ret is 5 and counter ends
	 * at 44. The next call raises counter to 45, which is still below 100, so the same branch runs
	 * again.
	 */
	private fun updateCount() {
		if (counter != 0) {
			++counter
		}
		var ret = 0
		if (counter >= 100) {
			counter = 10
			while (counter-- > 5) {
				++ret
			}
		} else {
			counter = 50
			while (counter-- > 45) {
				++ret
			}
		}
		Logger2.logValue(ret)
	}
	
	private var debugPoints = false
	private var marker: Char = '\u0000'
	/**
	 * Returns at once unless debugPoints is true.
	 */
	private fun iteratePoints() {
		if (!debugPoints) {
			return
		}
		val pt = Point(500, 500)
		val list: MutableList<Int> = Vector()
		list.add(1)
		list.add(10)
		list.add(100)
		list.add(1000)
		list.add(10000)
		for (id in list) {
			if (id % 1 == 1) {
				++pt.x
				++pt.y
			} else if (id % 10 == 10) {
				--pt.x
				--pt.y
			}
		}
		Logger2.log("pt.x:" + pt.x + ", pt.y:" + pt.y)
	}
}
