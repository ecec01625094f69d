/*
 * Binary body of the form-urlencoded type whose bytes are the form's asString output in the given
 * charset; asForm returns the original form.
 */
package net.zenbebex.http;

import java.nio.charset.Charset;

import net.zenbebex.content.BinaryContent;
import net.zenbebex.content.ContentType;

public final class FormUrlEncodedContent extends BinaryContent {
  private final Form form;

  public FormUrlEncodedContent(Form form, Charset charset) {
    super(new ContentType("application/x-www-form-urlencoded", charset),
        form.asString().getBytes(charset == null ? Charset.defaultCharset() : charset));
    this.form = form;
  }

  public FormUrlEncodedContent(Form form) {
    this(form, Charset.defaultCharset());
  }

  @Override
  public Form asForm() {
    return form;
  }
}
