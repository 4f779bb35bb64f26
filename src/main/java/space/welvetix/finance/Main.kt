/*
 * Boots the Spring application with component and configuration-properties scanning limited to the
 * space.welvetix.finance package, and turns on caching, scheduled tasks and web security for the
 * whole context.
 */
package space.welvetix.finance

import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.context.properties.ConfigurationPropertiesScan
import org.springframework.cache.annotation.EnableCaching
import org.springframework.scheduling.annotation.EnableScheduling
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity

@SpringBootApplication(scanBasePackages = ["space.welvetix.finance"])
@EnableCaching
@EnableScheduling
@EnableWebSecurity
@ConfigurationPropertiesScan("space.welvetix.finance")
class Main
fun main(args: Array<String>) {
    // Command-line arguments are passed through, so they can override configuration properties.
    SpringApplication.run(Main::class.java, *args)

}
