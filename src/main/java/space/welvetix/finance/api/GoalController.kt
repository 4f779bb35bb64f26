package space.welvetix.finance.api

import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import space.welvetix.finance.dtos.GoalDTO
import space.welvetix.finance.mappers.GoalMapper.toDto
import space.welvetix.finance.services.GoalService

@RestController
@RequestMapping("/spaces/{spaceId}/goals")
class GoalController(
    private val goalService: GoalService,
) {

    @GetMapping()
    fun findAll(@PathVariable spaceId: Int): List<GoalDTO> {
        return goalService.findAllBySpaceId(spaceId).map { it.toDto() }
    }
}
