// Stand-in for the Kakao SDK v2 template link (com.kakao.sdk.template.model.Link).
package com.kakao.sdk.template.model

class Link(val webUrl: String? = null, val mobileWebUrl: String? = null)
