// Stand-in for the Pangle ad SDK's JProtect annotation (com.bytedance), not the real one: it marks methods the
// real SDK's build protects; here it only marks them.
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface JProtect {
}
