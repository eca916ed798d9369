// Stand-in for the platform's builder of one localized error from a bundle key and its parameters.
package com.talsatra.bootstrap.error;

import com.talsatra.bootstrap.localization.Localizer;

public interface LocalizedErrorBuilder<T> {
  T build(String key, Localizer localizer, ErrorTuple.ErrorParameters parameters);
}
