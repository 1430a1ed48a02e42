package com.pelderio.riadalsalheen

class Utils {

    /**
     * Example: "إسلام!" becomes "اسلام".
     */
    companion object {

        // Keeps only Arabic letters, digits and spaces, and unifies the hamza/madda alef forms into a plain alef
        fun String.toSearchFormat() = replace("[^ء-ي0-9 ]+".toRegex(), "")
            .replace("[أإآ]+".toRegex(), "ا")
    }

}
