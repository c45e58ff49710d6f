// Small working replacement for ML Kit's language identification (not served here): it hands on to
// the optimaize language-detector with all its built-in profiles and ML Kit's default confidence
// threshold of 0.5; no confident result is "und".
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories

object LanguageIdentification {
  private val detector by lazy {
    LanguageDetectorBuilder.create(NgramExtractors.standard())
      .minimalConfidence(0.5)
      .withProfiles(LanguageProfileReader().readAllBuiltIn())
      .build()
  }

  @JvmStatic
  fun getClient() = LanguageIdentifier { text ->
    detector.detect(CommonTextObjectFactories.forDetectingShortCleanText().forText(text)).orNull()?.language ?: "und"
  }
}

class LanguageIdentifier internal constructor(private val identify: (String) -> String) {
  /**
   * Settles at once on the caller's thread; ML Kit identifies asynchronously.
   */
  fun identifyLanguage(text: String): Task<String> = Task<String>().settle(identify(text))

  fun close() {}
}
