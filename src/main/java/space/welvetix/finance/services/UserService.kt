/*
 * Looks up users through UserRepo, turning a null result into a NotFoundException, and caches some
 * lookups through Spring's cache annotations.
 */
package space.welvetix.finance.services

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.cache.annotation.Cacheable
import org.springframework.stereotype.Service
import space.welvetix.finance.models.NotFoundException
import space.welvetix.finance.models.User
import space.welvetix.finance.repos.UserRepo

@Service
class UserService(
	val userRepo: UserRepo
) {
	val logger: Logger = LoggerFactory.getLogger(javaClass)
	
	@Cacheable(value = ["users"], key = "#username")
	fun getByUsername(username: String): User {
		return userRepo.findByUsername(username)
			?: throw NotFoundException("User with username: $username not found")
	}
	
	fun getById(id: Int): User {
		return userRepo.findById(id) ?: throw NotFoundException("User with id: $id not found")
	}
	
	@Throws(NotFoundException::class)
	fun getUserByTelegramId(telegramId: Long): User {
		return userRepo.findByTgId(telegramId)
			?: throw NotFoundException("User with telegramId: $telegramId not found")
	}
	
	/**
	 * Shares the users cache and username key with getByUsername, so whichever runs first fills
	 * the entry and the other returns that same User.
	 */
	@Cacheable(value = ["users"], key = "#username")
	fun getByUserNameWoPass(username: String): User {
		return userRepo.findByUsername(username)
			?: throw NotFoundException("User with username: $username not found")
	}
	
	/**
	 * With no arguments, usersList holds one entry, and nothing here evicts it.
	 */
	@Cacheable("usersList")
	fun getUsers(): List<User> {
		return userRepo.findAll()
	}
}
