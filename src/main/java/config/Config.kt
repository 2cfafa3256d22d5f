package config

/** A configuration made by [welsalor.ConfigDsl.configure] through its [Builder]. */
class Config private constructor() {
    class Builder {
        fun build(): Config = Config()
    }
}
