// Stand-in for Umeng share's SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { WEIXIN, QQ, MORE }
