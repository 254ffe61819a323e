/*
 * Supplies a kotlinx serializer for String fields that reads a JSON string or number as its text,
 * so 3 reads as "3". It decodes only under Json, because it casts the decoder to JsonDecoder.
 * Encoding always writes a JSON string.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

/**
 * The event that triggered a payout. The page sends it as a JSON string or a number.
 */
object PayoutEventType {

    /**
     * Reads either form as its text.
     */
    object Serializer : KSerializer<String> {
        override val descriptor = PrimitiveSerialDescriptor("PayoutEventType", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): String =
            (decoder as JsonDecoder).decodeJsonElement().jsonPrimitive.content

        override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
    }
}
