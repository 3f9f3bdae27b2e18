package com.bririro.data.parser

import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * XMLTV times: the offset a time carries wins; a time without one is read in the source's time
 * zone (the time shift a source is given), and without a zone it can't be placed.
 */
class XmltvTimeTest {
    private val berlin = ZoneId.of("Europe/Berlin")

    @Test
    fun anOffsetWinsOverTheSourceZoneWhichPlacesTimesWithoutOne() {
        assertEquals(1_704_135_600_000L, XmltvParser.parseXmltvTime("20240101200000 +0100", berlin))
        assertEquals(1_704_139_200_000L, XmltvParser.parseXmltvTime("20240101200000 +0000", berlin))
        assertEquals(1_704_135_600_000L, XmltvParser.parseXmltvTime("20240101200000", berlin))
        assertEquals(1_719_856_800_000L, XmltvParser.parseXmltvTime("202407012000", berlin))
        assertNull(XmltvParser.parseXmltvTime("20240101200000", null))
    }
}
