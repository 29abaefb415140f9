// Stand-in for the Kakao SDK v2 text template (com.kakao.sdk.template.model.TextTemplate).
package com.kakao.sdk.template.model

class TextTemplate(val text: String, val link: Link)
