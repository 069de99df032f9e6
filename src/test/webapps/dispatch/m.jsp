mobile page
