/*
 * Wraps a ByteStringStore protobuf builder so callers set its data field through setData, then
 * call _build to get the finished message.
 */
package unnamed

import com.google.protobuf.ByteString

object ByteStringStoreKt {
  /**
   * Private constructor, so instances come only from _create.
   */
  class Dsl private constructor(
    private val _builder: ByteStringStoreOuterClass.ByteStringStore.Builder
  ) {
    companion object {
      fun _create(builder: ByteStringStoreOuterClass.ByteStringStore.Builder): Dsl = Dsl(builder)
    }

    fun _build(): ByteStringStoreOuterClass.ByteStringStore = _builder.build()

    fun setData(value: ByteString) {
      _builder.setData(value)
    }
  }
}
