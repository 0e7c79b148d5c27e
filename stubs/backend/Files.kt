// Stands in for the app's backend: ticket blanks (a small PDF made from the order) and barcodes and icons as PNG.
package backend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import ru.ixmedor.data.repository.api.model.InsuranceApiModel
import ru.ixmedor.data.repository.api.model.TripTicketApiModel
import ru.ixmedor.data.repository.api.model.TripTicketAviaApiModel

object Files {
    private const val CYR = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"
    private val LAT = listOf("a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s", "t",
        "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya")

    /** The standard PDF fonts hold Latin letters only, so the blank's text is transliterated. */
    private fun latin(s: String) = s.map { c ->
        val i = CYR.indexOf(c.lowercaseChar())
        when {
            i < 0 -> c.toString()
            c.isUpperCase() -> LAT[i].replaceFirstChar { it.uppercase() }
            else -> LAT[i]
        }
    }.joinToString("").filter { it.code in 32..126 }

    private fun lines(item: Pair<Ord, Any>): List<String> {
        val (o, x) = item
        val head = listOf("Order ${o.api.id} of ${o.api.createdAt}", "E-mail: ${o.api.email ?: ""}")
        fun who(passengerId: Long) = o.api.passengers.orEmpty().firstOrNull { it.id == passengerId }
            ?.let { "${it.lastname} ${it.firstname} ${it.middlename}, ${it.documentNum}" } ?: ""
        return head + when (x) {
            is TripTicketApiModel -> {
                val trip = o.api.trips.orEmpty().first { it.id == x.tripId }
                listOf("Ticket ${x.ticketCode}", "Passenger: ${who(x.passengerId)}",
                    "${trip.transportNum} ${trip.st1Name} - ${trip.st2Name}", "Departure ${trip.timeFrom}, arrival ${trip.timeTo}",
                    "Car ${x.carriageNum ?: "-"}, place ${x.placeNum ?: "-"} ${x.serviceClass ?: ""}",
                    "Cost ${x.cost} RUB, fee ${x.commission} RUB", if (x.returned != 0) "RETURNED" else "")
            }
            is TripTicketAviaApiModel -> {
                val trips = o.api.tripsAvia.orEmpty().filter { it.idTripTicketAvia == x.id }
                listOf("E-ticket ${x.ticketCode}, booking ${x.reservationNumber ?: "-"}",
                    "Passenger: ${who(trips.firstOrNull()?.idPassenger ?: 0)}") +
                    o.api.trips.orEmpty().filter { t -> trips.any { it.idTrip == t.id } }
                        .map { "${it.transportNum} ${it.st1Name} - ${it.st2Name} ${it.timeFrom}" } +
                    listOf("Cost ${x.cost} RUB", if (x.returned != 0) "RETURNED" else "")
            }
            is InsuranceApiModel -> listOf("Insurance policy ${x.id}: ${x.insurancePackageName ?: x.insurancePackage}",
                "Insurer: ${x.company}", "Premium ${x.amount} RUB, cover ${x.compensation} RUB", "Ticket ${x.idTripTicket}",
                if (x.status == "return") "RETURNED" else "")
            else -> emptyList()
        }
    }

    /** A one-page PDF with the order's lines, written object by object with its cross-reference table. */
    fun pdf(item: Pair<Ord, Any>): Resp {
        if (!item.first.paid) throw ApiError(409, "Заказ не оплачен")
        val text = lines(item).filter { it.isNotEmpty() }.mapIndexed { i, l ->
            val safe = latin(l).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            "BT /F1 ${if (i == 2) 16 else 11} Tf 50 ${780 - i * 24} Td ($safe) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length ${text.toByteArray().size} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body ->
            val at = out.toString().toByteArray().size
            out.append("${i + 1} 0 obj\n$body\nendobj\n")
            at
        }
        val xref = out.toString().toByteArray().size
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return Resp(200, "application/pdf", out.toString().toByteArray())
    }

    /** A QR code of the ticket's code, order and passenger, as a PNG. */
    fun barcode(item: Pair<Ord, Any>): Resp {
        if (!item.first.paid) throw ApiError(409, "Заказ не оплачен")
        val code = when (val x = item.second) {
            is TripTicketApiModel -> "${x.ticketCode};${item.first.api.id};${x.passengerId};${x.carriageNum ?: ""};${x.placeNum ?: ""}"
            is TripTicketAviaApiModel -> "${x.ticketCode};${item.first.api.id};${x.reservationNumber ?: ""}"
            else -> item.first.api.id.toString()
        }
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xffffff)
        return png(image)
    }

    /** A plain block of one colour, for banners and airline icons. */
    fun block(color: String, w: Int, h: Int): Resp {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val rgb = Integer.parseInt(color.removePrefix("#"), 16)
        for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, rgb)
        return png(image)
    }

    private fun png(image: BufferedImage): Resp {
        val bytes = ByteArrayOutputStream()
        ImageIO.write(image, "png", bytes)
        return Resp(200, "image/png", bytes.toByteArray())
    }
}
