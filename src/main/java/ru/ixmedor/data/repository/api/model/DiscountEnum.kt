package ru.ixmedor.data.repository.api.model

enum class DiscountEnum (val desc: String) {
	Kupek("Купек (выкуп одновременно 4-х мест в вагоне купе)"),
	Single("Сингл (выкуп одновременно 2-х мест в вагоне СВ)"),
	Junior("Юниор"),
	Senior("Синьор"),
	Pupil("Скидка Школьники");

	companion object {
		// Returns null instead of throwing when no constant has the given name
		fun safeValueOf(value: String): DiscountEnum? {
			// Matches on the exact constant name, case-sensitive, not on desc.
			for (de in DiscountEnum.values()) {
				if (de.name == value)
					return de
			}
			return null
		}
	}
}
